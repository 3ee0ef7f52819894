package com.lantaria.yourturntimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;

/**
 * What the screen tests do alike: run pending main-thread work, find rows, texts and dialogs, and
 * pass a started screen's result back to its caller.
 */
public final class Screens {

    private Screens() {}

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The item view at an adapter position of the RecyclerView with this id. */
    public static View row(Activity activity, int listId, int position) {
        idle();
        RecyclerView list = activity.findViewById(listId);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The AlertDialog of the dialog fragment with this tag, or null when there is none. */
    public static AlertDialog dialog(FragmentActivity activity, String tag) {
        idle();
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment == null ? null : (AlertDialog) fragment.getDialog();
    }

    /** Builds the screen that activity has started for a result, checking that it is the expected one. */
    public static <T extends Activity> T startedForResult(Activity activity, Class<T> expected) {
        Intent intent = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Feeds the result of the finished started screen back to the screen that started it. */
    public static void returnResult(Activity caller, Activity started) {
        assertTrue(started.isFinishing());
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        shadowOf(caller).receiveResult(intent, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
        idle();
    }
}
