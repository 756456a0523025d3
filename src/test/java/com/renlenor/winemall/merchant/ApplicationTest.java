/*
 * Tests the form for applying as a merchant or an experience hall. The form is opened from the
 * person tab or directly, and then it takes a business licence picture, an area and contact fields
 * and submits them to the backend. licence plays the gallery or camera and the crop: it writes
 * real JPEG files where the form looks for them and hands results back through Robolectric, then
 * waits for the upload. The second test walks the validation order, a crop that wrote nothing, a
 * bad phone number and a lost session.
 */
package com.renlenor.winemall.merchant;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.renlenor.winemall.CityService;
import com.renlenor.winemall.R;
import com.renlenor.winemall.ui.activitys.loginAndregist.LoginMainActivity;
import com.renlenor.winemall.ui.activitys.main.MainActivity;
import com.renlenor.winemall.ui.activitys.museumandadmissions.MuseumAndAdmissionsActivity;
import com.youth.xframe.utils.XPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Applying to be a merchant or an experience hall (MuseumAndAdmissionsActivity). */
public class ApplicationTest extends MerchantTestBase {

    /** The other app's part: a picture where the code expects one. */
    private static File picture(File file) throws Exception {
        // The parent folders are made first so ImageIO can write. The picture is a blank 800 by
        // 600 RGB JPEG.
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /** Answers the gallery or camera, then the crop, and waits for the upload. */
    private static void licence(Activity form, int source, Intent data) throws Exception {
        // no_photo opens a dialog. The chosen source button then starts an activity for result,
        // which is answered below.
        click(form, R.id.no_photo);
        tap(ShadowDialog.getLatestDialog().findViewById(source));
        // The file is written before the first result is delivered, so it is in place when the
        // form reads it.
        picture(new File(Environment.getExternalStorageDirectory(), "image.jpg"));
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
        // After the first result the form starts a crop, checked by its action before it is
        // answered.
        Intent crop = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop's output is written into the form's external cache before the crop result is
        // delivered.
        picture(new File(form.getExternalCacheDir(), "miaoshuo_cover.jpg"));
        shadowOf(form).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // The upload finishes asynchronously, so the test waits until has_photo is shown.
        waitFor(() -> shown(form.findViewById(R.id.has_photo)));
    }

    /**
     * Depth-first search for a Button with the exact text. It returns the first match, or null if
     * none is found.
     */
    private static View button(View v, String text) {
        if (v instanceof Button && ((Button) v).getText().toString().equals(text)) {
            return v;
        }
        View found = null;
        // The loop condition stops at the first match and skips views that are not ViewGroups.
        for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found = button(((ViewGroup) v).getChildAt(i), text);
        }
        return found;
    }

    @Test
    public void appliesToBeAMerchantAndThePersonTabShowsTheApplicationUnderReview() throws Exception {
        buyer();
        // the system's part: run the CityService that App started, which fills the address table
        Robolectric.buildService(CityService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService())
                .create().startCommand(0, 1);
        // Waits until the service has set the iscun preference, after which the area dialog has
        // its data.
        waitFor(() -> (Boolean) XPreferencesUtils.get("iscun", false));
        // The controller is kept so the person tab can be paused and resumed later to reload.
        ActivityController<MainActivity> tab = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("index", 4)).setup();
        settle();
        click(tab.get(), R.id.admissions);
        Activity form = openNext();
        assertEquals("申请成为商家", text(form, R.id.title));
        assertEquals("公司名称", text(form, R.id.tv_comper_name));

        // The gallery result carries the file URI of the picture written to external storage.
        licence(form, R.id.xiangce, new Intent().setData(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "image.jpg"))));

        click(form, R.id.rl_shi);
        // Confirming without scrolling takes the first province, city and district, as checked
        // next.
        tap(button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        assertEquals("北京", text(form, R.id.tv_shen));
        assertEquals("北京市", text(form, R.id.tv_shi));
        assertEquals("东城区", text(form, R.id.tv_qu));

        type(form, R.id.et_compter_name, "北京醇品贸易有限公司");
        type(form, R.id.et_complete_address, "东直门大街1号");
        type(form, R.id.et_people_name, "王五");
        type(form, R.id.et_people_phone, "13812345678");
        click(form, R.id.sure);
        waitForToast("申请已提交，请等待审核");
        assertTrue(form.isFinishing());
        // The newest application is the last in the list. Type, area and latitude follow from the
        // merchant form and the default area.
        State.Application a = state().applications.get(state().applications.size() - 1);
        assertEquals("2", a.type);
        assertEquals("110101", a.areaId);
        assertEquals("39.9042", a.latitude);
        // The licence id must name an upload the backend received.
        assertTrue(state().uploads.containsKey(a.businessLicenseId));

        // Pausing and resuming reloads the tab, which then shows the under-review marker.
        tab.pause().resume();
        settle();
        assertTrue(shown(tab.get().findViewById(R.id.admissions_shen)));
    }

    @Test
    public void asksForEachFieldInTurnThenForTheAreaAndTellsARefusalAndALostSession() throws Exception {
        State.User u = buyer();
        Activity form = open(MuseumAndAdmissionsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MuseumAndAdmissionsActivity.class).putExtra("type", "1"));
        assertEquals("体验馆申请", text(form, R.id.title));
        assertEquals("体验馆名称", text(form, R.id.tv_comper_name));
        // Each click on sure brings up the next missing item. i = 0 asks for the name and fills
        // it, and so on up to i = 3. i = 4 has no field to fill and asks for the licence.
        String[] asks = {"请填写公司/体验馆名称", "请填写详细地址", "请填写联系人姓名", "请填写联系人手机号", "请上传营业执照"};
        int[] fields = {R.id.et_compter_name, R.id.et_complete_address, R.id.et_people_name, R.id.et_people_phone};
        // These values only have to be non-empty. The phone 12345 is rejected later by its own
        // check.
        String[] values = {"南山品鉴馆", "火星基地1号", "李四", "12345"};
        for (int i = 0; i < asks.length; i++) {
            click(form, R.id.sure);
            assertEquals(asks[i], ShadowToast.getTextOfLatestToast());
            if (i < fields.length) {
                type(form, fields[i], values[i]);
            }
        }
        // The camera answers with no data, so the form works from the file it set up.
        licence(form, R.id.take_photo, null);
        // delect removes the picture, so submitting asks for the licence again.
        click(form, R.id.delect);
        click(form, R.id.sure);
        assertEquals("请上传营业执照", ShadowToast.getTextOfLatestToast());
        // a crop that wrote no picture leaves the picture's place free for the next one
        new File(form.getExternalCacheDir(), "miaoshuo_cover.jpg").delete();
        click(form, R.id.no_photo);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.take_photo));
        // The camera and crop are answered with no file written by the crop, which must not leave
        // a folder where the picture belongs.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        settle();
        assertFalse(new File(form.getExternalCacheDir(), "miaoshuo_cover.jpg").isDirectory());
        // A normal licence then still succeeds after the empty crop.
        licence(form, R.id.take_photo, null);

        click(form, R.id.sure);
        // With every field filled, the area is the next missing item.
        waitForToast("请选择所在地区");
        click(form, R.id.rl_qu);
        tap(button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        click(form, R.id.sure);
        // 12345 passes the empty check but fails the phone format check, and the form stays open.
        waitForToast("请输入正确的联系电话");
        assertFalse(form.isFinishing());

        // Once the session is lost, a valid submit clears user_id and starts the login screen.
        loseSession(u);
        type(form, R.id.et_people_phone, "13812345678");
        click(form, R.id.sure);
        waitForToast("请重新登录");
        assertEquals("", XPreferencesUtils.get("user_id", ""));
        assertEquals(LoginMainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("3", u.isClick);
    }
}
