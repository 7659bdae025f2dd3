package za.co.rallator.renvivo.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import za.co.rallator.renvivo.Flows;
import za.co.rallator.renvivo.LaunchApp;
import za.co.rallator.renvivo.R;
import za.co.rallator.renvivo.Standin;
import za.co.rallator.renvivo.activity.BaseActivity;

/** Steps a user takes with the navigation drawer of any screen built on BaseActivity. */
final class DrawerSteps {
    private DrawerSteps() {
    }

    /** Registers the given (new) number with the stand-in's OTP, as Flows.register does, and returns the login screen. */
    static Activity registerAs(String number) throws Exception {
        Flows.startDevice();
        Activity form = LaunchApp.open(null);
        Flows.msisdn = number;
        Flows.type(form, R.id.renvivoMsisdn, number);
        Flows.type(form, R.id.renvivoPin, Flows.PIN);
        Flows.type(form, R.id.password1, Flows.PASSWORD);
        Flows.type(form, R.id.password2, Flows.PASSWORD);
        Flows.clickAndWait(form, R.id.getOTP);
        Flows.type(form, R.id.oneTimePin, Flows.otpSentTo(number));
        Flows.clickAndWait(form, R.id.registerButton);
        return Flows.next(form);
    }

    /** Logs in (no printer) on the login screen and returns the screen it opens. */
    static Activity logIn(Activity login) throws Exception {
        Flows.type(login, R.id.loginPassword1, Flows.PASSWORD);
        Flows.clickAndWait(login, R.id.loginButton);
        return Flows.next(login);
    }

    /** The stand-in's field agents (seed.json "fieldAgents"): a dealer with this number gets Smart Sales. */
    static final String FIELD_AGENT = "0721112222";

    /** Taps the action bar's home (drawer) icon and lets the drawer's slide settle. */
    static void tapHomeIcon(BaseActivity screen) {
        Toolbar bar = find(screen.getWindow().getDecorView(), Toolbar.class);
        assertNotNull("the screen has an action bar", bar);
        ImageButton icon = find(bar, ImageButton.class);
        assertNotNull("the action bar shows the home icon", icon);
        icon.performClick();
        settle(screen);
    }

    /** Opens the drawer with the home icon unless it is open already. */
    static void openDrawer(BaseActivity screen) {
        if (!screen.drawerLayout.isDrawerOpen(screen.drawerList)) {
            tapHomeIcon(screen);
        }
        assertTrue("the drawer is open", screen.drawerLayout.isDrawerOpen(screen.drawerList));
    }

    /** Runs the drawer's slide animation to its end. */
    static void settle(BaseActivity screen) {
        for (int i = 0; i < 60; i++) {
            screen.drawerLayout.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** Taps the drawer row of a group. */
    static void tapGroup(BaseActivity screen, int group) {
        ExpandableListView list = screen.drawerList;
        tapRow(list, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)));
        settle(screen);
    }

    /** Taps a child row (its group must be expanded, e.g. by tapGroup). */
    static void tapChild(BaseActivity screen, int group, int child) {
        ExpandableListView list = screen.drawerList;
        tapRow(list, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)));
        settle(screen);
    }

    /** The view the drawer shows for a child row (its group must be expanded). */
    static View childRow(BaseActivity screen, int group, int child) {
        ExpandableListView list = screen.drawerList;
        int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        list.setSelection(position);
        Flows.idle();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull("the drawer shows row " + position, row);
        return row;
    }

    static void tapRow(ExpandableListView list, int position) {
        assertTrue("row " + position + " is in the list", position >= 0 && position < list.getCount());
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        Flows.idle();
    }

    /** The intent the screen started last, checked to name the expected screen. */
    static Intent started(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started no activity (expected " + expected.getSimpleName() + ")", intent);
        assertNotNull("an intent for " + expected.getSimpleName() + ": " + intent, intent.getComponent());
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The screen the last started intent names, built and followed; fails when none was started. */
    static Activity opened(Activity from, Class<?> expected) throws Exception {
        Intent intent = started(from, expected);
        Activity shown = LaunchApp.follow(intent);
        assertEquals(expected, shown.getClass());
        return shown;
    }

    /** The header's balance button text for the stand-in's balance of the dealer. */
    static String balanceText(String msisdn) throws Exception {
        Matcher m = Pattern.compile("\"balance\"\\s*:\\s*\"?([0-9.]+)").matcher(Standin.get("/standin/state?msisdn=" + msisdn));
        assertTrue("the stand-in knows dealer " + msisdn, m.find());
        return "Balance: R" + String.format("%.2f", Double.parseDouble(m.group(1)));
    }

    static String headerBalance(BaseActivity screen) {
        return ((android.widget.Button) header(screen).findViewById(R.id.btnBalance)).getText().toString();
    }

    /** The drawer's header as the list shows it. */
    static View header(BaseActivity screen) {
        ExpandableListView list = screen.drawerList;
        list.setSelection(0);
        Flows.idle();
        View header = list.getChildAt(0);
        assertNotNull("the drawer shows its header", header);
        return header;
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
