package com.evnotec.xiaomaiquan.profile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evnotec.xiaomaiquan.AppTestBase;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.moudle.userprofile.UserProfileActivity;
import com.evnotec.xiaomaiquan.moudle.userprofile.UserProfileFragment;

/** Profiles as a user reaches them: the app started from its launcher, the top bar's avatar or an author's name. */
public abstract class ProfileTestBase extends AppTestBase {

    /** A shown view whose text is {@code text}, or null. */
    static View withText(View root, String text) {
        if (root.isShown() && root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = withText(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected Activity openMain() {
        Activity splash = startApp();
        click(splash.findViewById(R.id.btn_enter));
        return next();
    }

    /** Clicks the list row that holds {@code v} (rows take the clicks, not their texts). */
    static void clickRow(View v) {
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        click(v);
    }

    protected UserProfileActivity openOwnProfile() {
        Activity main = openMain();
        click(main.findViewById(R.id.avatar));
        UserProfileActivity profile = next();
        waitUntil("own profile", () -> page(profile).getUserInfo() != null);
        return profile;
    }

    static UserProfileFragment page(UserProfileActivity profile) {
        return (UserProfileFragment) profile.getSupportFragmentManager().getFragments().get(0);
    }

    /** Hands the result of the finished {@code callee} back to {@code caller}, as the system does. */
    static void returnResult(Activity caller, Activity callee) {
        assertTrue(callee.isFinishing());
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        idle(50);
    }

    /** The shown view with the id, or null. */
    static View shown(View root, int id) {
        if (root.getId() == id && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = shown(((ViewGroup) root).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** In the open editor dialog: toggles the suggested chips, then submits. */
    protected static void pickInEditor(Activity a, String... chips) {
        View root = a.getWindow().getDecorView();
        waitUntil("suggestions", () -> shown(root, R.id.dynamic_tag_view) != null && withText(shown(root, R.id.dynamic_tag_view), chips[0]) != null);
        View editor = shown(root, R.id.dynamic_tag_view);
        for (String chip : chips) {
            click((View) withText(editor, chip).getParent());
        }
        while (editor.findViewById(R.id.submit) == null) {
            editor = (View) editor.getParent();
        }
        click(editor.findViewById(R.id.submit));
    }

    /** Own profile → edit, once the editor shows. */
    protected Activity openEditor(UserProfileActivity profile) {
        click(profile.findViewById(R.id.action_edit));
        Activity edit = next();
        waitUntil("editor", () -> edit.findViewById(R.id.username_edit) != null);
        return edit;
    }
}
