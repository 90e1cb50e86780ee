package com.dalvavia.call2zconn;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

// Each test gets a fresh back-end stand-in, which the app reaches through the standard proxy settings.
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Backend backend;

    @Before
    public void startBackend() throws IOException {
        backend = Backend.start(0);
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(backend.port()));
        StartApp.host();
    }

    // no call sends its fields, the password and PIN among them, in the address, where logs and proxies keep them
    @After
    public void stopBackend() {
        backend.stop();
        assertEquals(List.of(), backend.addressQueries);
    }

    // the app from its start: operator check, then these credentials on the log-in screen
    protected Activity login(String user, String password) {
        Activity login = StartApp.launch();
        type(login, R.id.loginUsername, user);
        type(login, R.id.loginPassword, password);
        return click(login, "Login");
    }

    protected MainActivity loginDealer() {
        return (MainActivity) login("dealer", "dealer123");
    }

    // a user under the dealer, made at the back end as the add-user screen would
    protected Backend.User addUser(String id, int type) {
        Backend.User user = new Backend.User();
        user.id = id;
        user.password = id + "pass";
        user.pin = "4321";
        user.fullName = "User " + id;
        user.type = type;
        user.parent = "dealer";
        user.created = "2026-01-01 10:00:00";
        backend.users.put(id, user);
        return user;
    }

    // a call another client of the back end makes, such as the dealer's own phone
    protected void call(String call, String... pairs) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) params.put(pairs[i], pairs[i + 1]);
        backend.answer(call, params);
    }

    // the dealer adds balance to one of its users, or cancels some ("addval" or "cancelval"), from its own phone
    protected void dealerPays(String user, String choice, String amount) {
        call("addpayment.php", "user", "dealer", "pass", "dealer123", "pin", "1234", "payuserid", user,
                choice, "YES", "addamount", amount, "notes", "credit");
    }

    // taps a date box of the screen on top and picks the date in the picker it opens
    protected static void pickDate(MainActivity main, View box, LocalDate date) {
        box.performClick();
        StartApp.settle();
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment)
                current(main).getParentFragmentManager().findFragmentByTag("datePicker")).getDialog();
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.settle();
    }

    // taps a drawer item and gives the screen it opens
    protected Fragment open(MainActivity main, int item) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(item, 0);
        StartApp.follow(main);
        return current(main);
    }

    // taps a drawer item and lets the screen it opens send its calls, whose answers wait for StartApp.settle()
    protected static void openBeforeAnswers(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Fragment current(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    // taps the shown view with this text and gives the screen on top afterwards
    protected static Activity click(Activity activity, String label) {
        click(activity.getWindow().getDecorView(), label);
        return StartApp.follow(activity);
    }

    protected static void click(View root, String label) {
        View view = find(root, label);
        if (view == null) throw new AssertionError("nothing shows " + label);
        view.performClick();
        StartApp.settle();
    }

    static View find(View view, String label) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(label) && view.isShown()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    // answers the open confirmation with a PIN and gives the screen on top afterwards
    protected static Activity confirm(Activity activity, String pin) {
        sendPin(pin);
        return StartApp.follow(activity);
    }

    // answers the open confirmation with a PIN; the call it sends waits for StartApp.settle()
    protected static void sendPin(String pin) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        first(dialog.getWindow().getDecorView(), EditText.class).setText(pin);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    protected static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    // waits for work the app hands to a thread of Android's own, such as a list filter
    protected static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            StartApp.settle();
        }
        if (!done.getAsBoolean()) throw new AssertionError("timed out");
        StartApp.settle();
    }

    protected static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
