/*
 * Tests the bank card screens: adding a card from settings, showing it, deleting it, and the
 * checks of the add form. Each test signs in a new user. user() reads that user back from the
 * backend state through the user_id the app stored, so card fields can be checked or changed on
 * the server side. fill() types the five fields and waits for the toast the sure button gives,
 * which is how each form check is observed.
 */
package com.renlenor.winemall.money;

import android.app.Activity;
import android.content.Intent;

import com.renlenor.winemall.AppTestBase;
import com.renlenor.winemall.R;
import com.renlenor.winemall.ui.activitys.bankcard.AddBankCardActivity;
import com.renlenor.winemall.ui.activitys.bankcard.BankCardActivity;
import com.renlenor.winemall.ui.activitys.setting.SettingActivity;
import com.renlenor.winemall.ui.fragments.personfragment.PersonFragment;
import com.youth.xframe.utils.XPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class BankCardTest extends AppTestBase {

    static backend.State.User user() {
        // Looks up the user by the id in the app's preferences, so it follows whoever the app is
        // currently signed in as.
        return backend.Backend.start().state.users.get((String) XPreferencesUtils.get("user_id", ""));
    }

    /** Fills the form of AddBankCardActivity, presses sure and checks the toast it gave. */
    static void fill(Activity screen, String card, String bank, String branch, String name, String phone, String toast) {
        type(screen, R.id.et_card_id, card);
        type(screen, R.id.et_bank, bank);
        type(screen, R.id.et_zhihang, branch);
        type(screen, R.id.et_name, name);
        type(screen, R.id.et_phone, phone);
        // The toast record is cleared before the click, so waitForToast matches this press's toast
        // and not one left from an earlier fill.
        ShadowToast.reset();
        click(screen, R.id.sure);
        waitForToast(toast);
    }

    @Test
    public void addViewAndDeleteACard() throws Exception {
        signIn();
        // Starts from the no-card flag, so the settings entry leads to the empty card screen.
        PersonFragment.isSetBank = "0";
        SettingActivity setting = open(SettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class).putExtra("user_type", "0"));
        click(setting, R.id.bank_card);
        // The controller is kept so the same activity can later be paused and resumed, which makes
        // it load the card again.
        ActivityController<BankCardActivity> controller = Robolectric.buildActivity(BankCardActivity.class, nextStarted()).setup();
        BankCardActivity cards = controller.get();
        assertTrue(shown(cards.findViewById(R.id.no_bank)));
        click(cards, R.id.no_bank);
        Activity add = openNext();
        assertTrue(add instanceof AddBankCardActivity);
        fill(add, "6222020012345678901", "工商银行", "西湖支行", "张三", "13912345678", "银行卡添加成功");
        assertTrue(add.isFinishing());
        // A successful add also sets the static flag to "1".
        assertEquals("1", PersonFragment.isSetBank);

        controller.pause().resume();
        waitFor(() -> shown(cards.findViewById(R.id.has_bank)));
        assertEquals("工商银行", text(cards, R.id.bank_name));
        assertEquals("持卡人：张三", text(cards, R.id.name));
        // The number is split into groups of four from the left, with the rest in the last group:
        // 19 digits give four full groups and then "901".
        assertEquals("6222 0200 1234 5678 901", text(cards, R.id.bank_id));
        assertFalse(shown(cards.findViewById(R.id.no_bank)));
        // a card number shorter than four digits from the server is shown as it is
        user().bank.cardNumber = "901";
        controller.pause().resume();
        waitFor(() -> text(cards, R.id.bank_id).equals("901"));

        // With the backend out of reach, the delete fails with a network-error toast and the card
        // must still be shown.
        offline();
        click(cards, R.id.dismiss);
        waitForToast("网络错误");
        backend.Backend.start();
        assertTrue(shown(cards.findViewById(R.id.has_bank)));
        click(cards, R.id.dismiss);
        waitFor(() -> shown(cards.findViewById(R.id.no_bank)));
        assertFalse(shown(cards.findViewById(R.id.has_bank)));
        // The successful delete also clears the bank on the server's user.
        assertNull(user().bank);
    }

    @Test
    public void addCardGuards() throws Exception {
        signIn();
        Activity add = open(AddBankCardActivity.class, new Intent(RuntimeEnvironment.getApplication(), AddBankCardActivity.class));
        // Each call fills one more field, so each toast names the first empty or wrong field in
        // order: number, bank, branch, name, phone, then phone format, then card length ("6222" is
        // too short while every other field is valid).
        fill(add, "", "", "", "", "", "请输入银行卡号");
        fill(add, "6222020012345678", "", "", "", "", "请输入所属银行");
        fill(add, "6222020012345678", "工商银行", "", "", "", "请输入所属支行");
        fill(add, "6222020012345678", "工商银行", "西湖支行", "", "", "请输入持卡人姓名");
        fill(add, "6222020012345678", "工商银行", "西湖支行", "张三", "", "请输入预留手机号");
        fill(add, "6222020012345678", "工商银行", "西湖支行", "张三", "12345", "请输入正确的手机号");
        fill(add, "6222", "工商银行", "西湖支行", "张三", "13912345678", "请输入正确的银行卡号");
        assertFalse(add.isFinishing());
        // No check let a request through, so the server holds no card.
        assertNull(user().bank);
    }
}
