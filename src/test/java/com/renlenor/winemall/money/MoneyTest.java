/*
 * Tests the money screens: balance and earnings, withdrawing to a card with a pay password, the
 * withdrawal and capital records, and the pay-password dialogs. richUser() seeds a signed-in user
 * on the server with a 300.00 balance, a pay password and a card, and sets the app's static flags
 * to match. withdrawPage() then walks from the statistics screen to the withdraw screen and picks
 * that card. Most checks compare the screens with the backend state, and several run with the
 * backend out of reach to see what a failed load leaves on a list.
 */
package com.renlenor.winemall.money;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.renlenor.winemall.AppTestBase;
import com.renlenor.winemall.R;
import com.renlenor.winemall.ui.activitys.bankcard.BankCardActivity;
import com.renlenor.winemall.ui.activitys.finanacialStatistics.FinancialStatisticsActivity;
import com.renlenor.winemall.ui.activitys.loginAndregist.LoginMainActivity;
import com.renlenor.winemall.ui.activitys.password.ForgetPayPswActivity;
import com.renlenor.winemall.ui.activitys.tixian.TiXianActivity;
import com.renlenor.winemall.ui.activitys.tixian.TiXianMingXiActivity;
import com.renlenor.winemall.ui.activitys.tixian.TiXianSuccessActivity;
import com.renlenor.winemall.ui.activitys.zijinmingxi.ZiJinMingXiActivity;
import com.renlenor.winemall.ui.fragments.personfragment.PersonFragment;
import com.youth.xframe.utils.XPreferencesUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MoneyTest extends AppTestBase {

    private static Intent intent(Class<?> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    /** A new user with 300.00 to withdraw, a bank card and pay password 123456. */
    private static backend.State.User richUser() throws Exception {
        // signIn must come first, since BankCardTest.user() finds the user through the user_id
        // that signIn stores.
        signIn();
        backend.State.User u = BankCardTest.user();
        u.balance = new BigDecimal("300.00");
        PayPasswordTest.setPayPwd("123456");
        // The card is added through the same request the app uses, sent with the user's id, verify
        // and token. Its number ends in 8901, which the withdraw screen shows as "(8901)".
        post("https://app.shop.example/app/buyer/add_bank.htm", "userId", u.id, "verify", u.verify, "token", u.token,
                "cardNumber", "6222020012348901", "cardName", "工商银行", "cardTrueName", "张三", "cardPhone", "13912345678",
                "cardBranch", "西湖支行");
        // The static flags are set to match what was just created;
        // withdrawGuardsAndPayPasswordDialogs shows that isSetPayPwd "0" makes the app ask for a
        // pay password to be set first.
        PersonFragment.isSetPayPwd = "1";
        PersonFragment.isSetBank = "1";
        return u;
    }

    /** Opens the money page, then the withdraw page from it, and picks the card. */
    private static TiXianActivity withdrawPage() throws Exception {
        final FinancialStatisticsActivity money = open(FinancialStatisticsActivity.class, intent(FinancialStatisticsActivity.class));
        // The balance arrives with the screen's load reply, hence the wait.
        waitFor(() -> text(money, R.id.yue).equals("300.00"));
        click(money, R.id.tixian);
        TiXianActivity tixian = (TiXianActivity) openNext();
        assertEquals("300.00", text(tixian, R.id.amount));
        click(tixian, R.id.zhanghao);
        Intent pick = nextStarted();
        // With type "1", the card list opens for picking: tapping the card finishes the list and
        // fills the account field of the withdraw screen.
        assertEquals("1", pick.getStringExtra("type"));
        final BankCardActivity cards = open(BankCardActivity.class, pick);
        waitFor(() -> shown(cards.findViewById(R.id.has_bank)));
        click(cards, R.id.has_bank);
        assertTrue(cards.isFinishing());
        assertEquals("工商银行(8901)", text(tixian, R.id.zhanghao));
        return tixian;
    }

    /** Types the PIN into the pay-password dialog that is showing. */
    private static void pin(String pin) {
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.edit_hollow)).setText(pin);
        // settle after setting the text lets the dialog react to the full PIN.
        settle();
    }

    private static Dialog dialogTitled(String title) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Checking the title makes sure the caller gets the dialog it expects and not an older
        // one.
        assertEquals(title, ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        return dialog;
    }

    @Test
    public void statisticsShowBalanceAndEarnings() throws Exception {
        backend.State.User u = richUser();
        u.storeId = "1";
        BigDecimal total = BigDecimal.ZERO;
        // Expected earnings are the sum of totalMoney over store 1's orders that are paid (payTime
        // not 0) and not cancelled.
        for (backend.State.Order o : backend.Backend.start().state.orders.values()) {
            if (o.storeId.equals("1") && o.payTime != 0 && !o.cancelled) {
                total = total.add(o.totalMoney);
            }
        }
        final FinancialStatisticsActivity money = open(FinancialStatisticsActivity.class, intent(FinancialStatisticsActivity.class));
        waitFor(() -> text(money, R.id.yue).equals("300.00"));
        // setScale(2) matches the screen's two decimals; with no matching orders the total is
        // BigDecimal.ZERO, which must read "0.00" and not "0".
        assertEquals(total.setScale(2).toPlainString(), text(money, R.id.tv_all));
        assertEquals("300.00", FinancialStatisticsActivity.availableBalance);
    }

    @Test
    public void withdrawToThePickedCardThenSeeItInTheRecords() throws Exception {
        backend.State.User u = richUser();
        TiXianActivity tixian = withdrawPage();
        type(tixian, R.id.et_number, "100");
        click(tixian, R.id.sure);
        pin("123456");
        // 300.00 − 100 = 200.00, shown once the withdraw request has succeeded.
        waitFor(() -> "200.00".equals(text(tixian, R.id.amount)));
        assertTrue(openNext() instanceof TiXianSuccessActivity);
        assertEquals("200.00", u.balance.setScale(2).toPlainString());

        click(tixian, R.id.mingxi);
        final TiXianMingXiActivity history = (TiXianMingXiActivity) openNext();
        final RecyclerView rows = (RecyclerView) history.findViewById(R.id.goods_list);
        waitFor(() -> rows.getChildCount() == 1);
        // The row label joins the bank name and the last four card digits behind stars.
        assertEquals("提现-工商银行(***8901)", ((TextView) rows.getChildAt(0).findViewById(R.id.way)).getText().toString());
        assertEquals("-100.00", ((TextView) rows.getChildAt(0).findViewById(R.id.amount)).getText().toString());
        assertFalse(shown(rows.getChildAt(0).findViewById(R.id.reason)));

        ZiJinMingXiActivity records = open(ZiJinMingXiActivity.class, intent(ZiJinMingXiActivity.class));
        final RecyclerView lines = (RecyclerView) records.findViewById(R.id.goods_list);
        waitFor(() -> lines.getChildCount() == 1);
        assertEquals("-100.00", ((TextView) lines.getChildAt(0).findViewById(R.id.amount)).getText().toString());
        assertTrue(((TextView) lines.getChildAt(0).findViewById(R.id.reason)).getText().toString().startsWith("提现"));

        // a second withdrawal on the same page counts from what the first one left
        type(tixian, R.id.et_number, "0.1");
        click(tixian, R.id.sure);
        pin("123456");
        // 200.00 − 0.1 = 199.90, so the page counts from the balance the first withdrawal left and
        // not from the 300.00 it opened with.
        waitFor(() -> "199.90".equals(text(tixian, R.id.amount)));
    }

    @Test
    public void capitalRecordsKeepTheirPagesThroughFailedLoads() throws Exception {
        signIn();
        backend.State.User u = BankCardTest.user();
        // Fifteen records against a page of 10: the first load shows 10 and the next page brings
        // the other 5.
        for (int i = 1; i <= 15; i++) {
            backend.Backend.start().state.capital(u, "记录" + i, BigDecimal.ONE);
        }
        ZiJinMingXiActivity records = open(ZiJinMingXiActivity.class, intent(ZiJinMingXiActivity.class));
        final RecyclerView lines = (RecyclerView) records.findViewById(R.id.goods_list);
        waitFor(() -> lines.getAdapter().getItemCount() == 10);
        offline();
        // This load-more fails offline. The next pull must ask for the same second page again,
        // giving 15 rows, not 10 or 20.
        pull(records.findViewById(R.id.refreshLayout), -300);
        backend.Backend.start();
        pull(records.findViewById(R.id.refreshLayout), -300);
        waitFor(() -> lines.getAdapter().getItemCount() == 15);
        // The last row is "记录1", the first record added, so records are listed newest first.
        assertEquals("记录1", ((TextView) lines.getChildAt(14).findViewById(R.id.reason)).getText().toString());

        // a refresh that fails leaves no old rows on the screen
        offline();
        pull(records.findViewById(R.id.refreshLayout), 300);
        backend.Backend.start();
        assertEquals(0, lines.getChildCount());
    }

    @Test
    public void refusedWithdrawalShowsItsReasonUnderItsTab() throws Exception {
        backend.State.User u = richUser();
        post("https://app.shop.example/app/buyer/cash_save.htm", "userId", u.id, "verify", u.verify, "token", u.token,
                "money", "50", "payPwd", "123456");
        backend.State.Withdrawal w = backend.Backend.start().state.withdrawals.get(0);
        // Setting status "2" directly puts the record under the no_pass tab and keeps it off the
        // tab that opens first.
        w.status = "2";
        w.reason = "持卡人姓名与账户不符";
        final TiXianMingXiActivity history = open(TiXianMingXiActivity.class, intent(TiXianMingXiActivity.class));
        waitFor(() -> shown(history.findViewById(R.id.nodata)));
        click(history, R.id.no_pass);
        final RecyclerView rows = (RecyclerView) history.findViewById(R.id.goods_list);
        waitFor(() -> rows.getChildCount() == 1);
        // Tapping the reason opens a dialog that shows the reason text stored on the server.
        rows.getChildAt(0).findViewById(R.id.reason).performClick();
        Dialog reason = dialogTitled("审核未通过");
        assertEquals("持卡人姓名与账户不符", ((TextView) reason.findViewById(R.id.reason)).getText().toString());

        // the reply for a tab left before it came stays out of the next tab's list
        post("https://app.shop.example/app/buyer/cash_save.htm", "userId", u.id, "verify", u.verify, "token", u.token,
                "money", "20", "payPwd", "123456");
        // idle runs only the queued work without waiting for the reply, so the tab changes back
        // while the pending tab's request is still out.
        history.findViewById(R.id.wait_shenhe).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        history.findViewById(R.id.no_pass).performClick();
        settle();
        // Only the one refused record remains; the pending withdrawals from the tab left early
        // must not be added to it.
        assertEquals(1, rows.getAdapter().getItemCount());
        // and a tab that fails to load shows none of the former tab's rows
        offline();
        click(history, R.id.wait_shenhe);
        backend.Backend.start();
        assertEquals(0, rows.getChildCount());

        ZiJinMingXiActivity records = open(ZiJinMingXiActivity.class, intent(ZiJinMingXiActivity.class));
        // The withdrawals made above give this user capital records, so nodata stays hidden.
        assertFalse(shown(records.findViewById(R.id.nodata)));
    }

    @Test
    public void withdrawGuardsAndPayPasswordDialogs() throws Exception {
        backend.State.User u = richUser();
        TiXianActivity bare = open(TiXianActivity.class, intent(TiXianActivity.class));
        // With no card picked, sure stops at the account check, before any amount check.
        click(bare, R.id.sure);
        assertEquals("请添加收款账号", ShadowToast.getTextOfLatestToast());

        TiXianActivity tixian = withdrawPage();
        click(tixian, R.id.sure);
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
        type(tixian, R.id.et_number, "100");

        PersonFragment.isSetPayPwd = "0";
        click(tixian, R.id.sure);
        // button2 of the "no pay password" dialog leads to setting one, with type "1".
        dialogTitled("没有设置支付密码").findViewById(R.id.button2).performClick();
        assertEquals("1", nextStarted().getStringExtra("type"));

        PersonFragment.isSetPayPwd = "1";
        click(tixian, R.id.sure);
        pin("111111");
        // The wrong-password title appears only after the server's reply, hence the wait.
        waitFor(() -> "密码错误".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString()));
        dialogTitled("密码错误").findViewById(R.id.button1).performClick();
        Intent forget = nextStarted();
        assertEquals(ForgetPayPswActivity.class.getName(), forget.getComponent().getClassName());
        // button1 of that dialog leads to the forgotten-password screen with type "2".
        assertEquals("2", forget.getStringExtra("type"));

        // 500 is more than the 300.00 balance, so the server refuses and the balance stays
        // unchanged.
        type(tixian, R.id.et_number, "500");
        click(tixian, R.id.sure);
        pin("123456");
        waitForToast("提现失败，可提现余额不足");
        assertEquals("300.00", u.balance.setScale(2).toPlainString());

        // a withdrawal the server fails on (it can't read the balance) is told
        u.balance = null;
        // The amount is back under the balance, so only the null balance can make this request
        // fail.
        type(tixian, R.id.et_number, "100");
        click(tixian, R.id.sure);
        pin("123456");
        waitForToast("网络错误");
    }

    @Test
    public void lostSessionSendsToLogin() throws Exception {
        signIn();
        // A token that no longer matches makes the screen's first request come back as a lost
        // login.
        XPreferencesUtils.put("token", "stale");
        open(FinancialStatisticsActivity.class, intent(FinancialStatisticsActivity.class));
        waitForToast("请重新登录");
        assertEquals("", XPreferencesUtils.get("user_id", ""));
        // After clearing the stored user, the app starts the login screen.
        assertEquals(LoginMainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
