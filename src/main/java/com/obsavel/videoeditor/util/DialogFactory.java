/*
 * Builds each dialog in one pass. setUp puts a layout into a Dialog with the fade style and sets
 * or hides its title, the show method fills in the rest and binds the buttons through bindButton,
 * and show is called before returning. Callers therefore get a dialog already on screen and keep
 * it only to dismiss or restyle it. All the button dialogs go through showButtons and differ only
 * in flags, listeners and whether the cancel button is hidden. The two duration dialogs go through
 * showRangeDialog, which keeps two SeekBars in step.
 */
package com.obsavel.videoeditor.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obsavel.videoeditor.tool.ChangelogDialog;
import com.video.music.show.R;

import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.MediaDatabase;

/**
 * Builds and shows the app's dialogs; each method returns its dialog already shown.
 * <p>
 * The button dialogs hold Buttons bt_dialog_ok and bt_dialog_cancel (callers relabel and recolour
 * them); each button runs its listener, which may be null, and then dismisses the dialog. A
 * single boolean says whether the dialog is cancelable, by the back key and by a touch outside
 * it. Where there are two, the first says whether the back key cancels it and the second whether
 * a touch outside does. A title that is null or empty is not shown.
 */
public class DialogFactory {

    /**
     * This is the only overload that treats the back key and an outside touch separately; it
     * attaches no key listener.
     */
    public static Dialog showDialog(Context context, String title, String message,
            boolean cancelable, boolean cancelOnTouchOutside, OnClickListener ok,
            OnClickListener cancel) {
        return showButtons(context, title, message, cancelable, cancelOnTouchOutside, ok, cancel,
                true, null);
    }

    /**
     * If keyListener returns true for the back key, the key is consumed, so the dialog stays up
     * even when cancelable is true.
     */
    public static Dialog showDialog(Context context, String title, String message,
            boolean cancelable, OnClickListener ok, OnClickListener cancel,
            DialogInterface.OnKeyListener keyListener) {
        return showButtons(context, title, message, cancelable, cancelable, ok, cancel, true,
                keyListener);
    }

    /**
     * Both buttons show, one flag covers the back key and an outside touch, and no key listener is
     * set.
     */
    public static Dialog showConfirmDialog(Context context, String title, String message,
            boolean cancelable, OnClickListener ok, OnClickListener cancel) {
        return showButtons(context, title, message, cancelable, cancelable, ok, cancel, true,
                null);
    }

    /**
     * The cancel button only dismisses.
     */
    public static Dialog showConfirmDialog(Context context, String title, String message,
            boolean cancelable, OnClickListener ok) {
        return showButtons(context, title, message, cancelable, cancelable, ok, null, true, null);
    }

    /**
     * A cancelable dialog without a title; keyListener sees the keys the dialog gets.
     */
    public static Dialog showConfirmDialog(Context context, String message, OnClickListener ok,
            OnClickListener cancel, DialogInterface.OnKeyListener keyListener) {
        return showButtons(context, null, message, true, true, ok, cancel, true, keyListener);
    }

    /**
     * A message with one button, bt_dialog_ok, which dismisses it.
     */
    public static Dialog showMessageDialog(Context context, String message, boolean cancelable) {
        // Both listeners are null and withCancel is false, so OK is bound only to dismiss and the
        // cancel button is hidden.
        return showButtons(context, null, message, cancelable, cancelable, null, null, false,
                null);
    }

    /**
     * One RadioButton per item, with id rb_0, rb_1, ... in order (up to four). The item at
     * {@code checked} starts checked, if there is one, before the listener is attached; a tap on
     * an item reports a changed choice to the listener and dismisses the dialog.
     */
    public static Dialog showSingleChoiceDialog(Context context, String title, String[] items,
            int checked, RadioGroup.OnCheckedChangeListener listener) {
        // Each child of rg_dialog_choice is cast to RadioButton, so the layout must hold only
        // RadioButtons as the group's direct children.
        final Dialog dialog = setUp(new Dialog(context, R.style.fade_dialog_style),
                R.layout.dialog_factory_choice, title);
        RadioGroup group = (RadioGroup) dialog.findViewById(R.id.rg_dialog_choice);
        OnClickListener dismiss = new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        // The loop walks the layout's buttons, not the items: with two items and four buttons,
        // rb_2 and rb_3 go GONE, and a fifth item would have no button and is dropped.
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton button = (RadioButton) group.getChildAt(i);
            if (i < items.length) {
                button.setText(items[i]);
                // A RadioButton toggles before its click listener runs, so a tap that changes the
                // choice reaches the group's listener first and then dismisses; a tap on the item
                // already checked only dismisses.
                button.setOnClickListener(dismiss);
                // A checked value of -1, or one past the items, leaves nothing checked.
                if (i == checked) {
                    group.check(button.getId());
                }
            } else {
                button.setVisibility(View.GONE);
            }
        }
        // The listener is attached only after the initial check, so preselecting an item does not
        // report a choice to the caller.
        group.setOnCheckedChangeListener(listener);
        dialog.show();
        return dialog;
    }

    /**
     * A list under a title, shown in a {@link ChangelogDialog}.
     */
    public static Dialog showListDialog(Context context, String title, ListAdapter adapter,
            AdapterView.OnItemClickListener itemListener) {
        // Item clicks go straight to itemListener and nothing here dismisses the dialog, so
        // itemListener must close it when that is wanted.
        Dialog dialog = setUp(new ChangelogDialog(context, R.style.fade_dialog_style),
                R.layout.dialog_factory_list, title);
        ListView list = (ListView) dialog.findViewById(R.id.lv_dialog_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(itemListener);
        dialog.show();
        return dialog;
    }

    /**
     * Sets a music's start and end (ms) on a timeline totalMsec long, with the cursor's place
     * curPosMsec shown above them, on two SeekBars, sb_duration_start and sb_duration_end; the
     * start is kept MediaDatabase.MIN_MUSIC_MSEC at least before the end. OK hands ok a view whose
     * tag is int[]{start, end}.
     */
    public static Dialog showMusicDurationDialog(Context context, OnClickListener ok,
            OnClickListener cancel, int totalMsec, int curPosMsec, int startMsec, int endMsec) {
        // The start may be set up to totalMsec, but showRangeDialog caps it at totalMsec minus
        // MIN_MUSIC_MSEC. A maximum length of totalMsec leaves the end free up to the timeline's
        // end, and this dialog is always cancelable.
        return showRangeDialog(context, context.getString(R.string.music_duration_title), ok, cancel,
                0, totalMsec, totalMsec, MediaDatabase.MIN_MUSIC_MSEC, totalMsec, curPosMsec, startMsec, endMsec,
                true);
    }

    /**
     * Sets a voice's start and end (ms) on the same two SeekBars: the start from minStartMsec to
     * maxStartMsec, the end after the start by MediaDatabase.MIN_VOICE_MSEC at least and
     * durationMsec (the voice's file) at most. OK hands ok a view whose tag is int[]{start, end}.
     */
    public static Dialog showDurationDialog(Context context, OnClickListener ok,
            OnClickListener cancel, int minStartMsec, int maxStartMsec, int curPosMsec,
            int startMsec, int endMsec, boolean cancelable, int durationMsec) {
        // The end limit is maxStartMsec plus durationMsec, the furthest point a voice started at
        // the latest start can reach; maxLengthMsec is durationMsec, so a voice never runs past
        // its file.
        return showRangeDialog(context, context.getString(R.string.voice_duration_title), ok, cancel,
                minStartMsec, maxStartMsec, maxStartMsec + durationMsec, MediaDatabase.MIN_VOICE_MSEC,
                durationMsec, curPosMsec, startMsec, endMsec, cancelable);
    }

    /**
     * The range dialog of both: the start from minStartMsec to maxStartMsec and minLengthMsec at
     * least before maxEndMsec, the end up to maxEndMsec, minLengthMsec at least and maxLengthMsec at
     * most after the start.
     */
    private static Dialog showRangeDialog(Context context, String title, final OnClickListener ok,
            OnClickListener cancel, final int minStartMsec, int maxStartMsec, int maxEndMsec,
            final int minLengthMsec, final int maxLengthMsec, int curPosMsec, int startMsec, int endMsec,
            boolean cancelable) {
        final Dialog dialog = setUp(new Dialog(context, R.style.fade_dialog_style),
                R.layout.dialog_music_duration, title);
        ((TextView) dialog.findViewById(R.id.tv_dialog_message)).setText(context.getString(
                R.string.music_duration_cursor, SystemUtility.getTimeMinSecFormt(curPosMsec)));
        // Both SeekBars count ms from minStartMsec, so a progress p stands for minStartMsec + p;
        // the labels and the OK tag add minStartMsec back.
        final SeekBar start = (SeekBar) dialog.findViewById(R.id.sb_duration_start);
        final SeekBar end = (SeekBar) dialog.findViewById(R.id.sb_duration_end);
        // One listener serves both bars. Moving start pushes end into the range start + minLength
        // to start + maxLength. Moving end pulls start into the range end - maxLength to end -
        // minLength, then raises end again, because SeekBar clamps a negative progress to 0 and
        // start may not have been able to follow. Example with minLength 1000: dragging end to 500
        // asks start for -500, start lands on 0, and end is raised to 1000.
        SeekBar.OnSeekBarChangeListener follow = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (bar == start) {
                    // Each setProgress here that changes the other bar runs this listener for that
                    // bar too, which refreshes its label; when both bars already sit within their
                    // limits, that second call changes nothing more.
                    end.setProgress(Math.max(progress + minLengthMsec, Math.min(end.getProgress(), progress + maxLengthMsec)));
                } else {
                    start.setProgress(Math.max(progress - maxLengthMsec, Math.min(start.getProgress(), progress - minLengthMsec)));
                    end.setProgress(Math.max(progress, start.getProgress() + minLengthMsec));
                }
                ((TextView) dialog.findViewById(bar == start ? R.id.tv_duration_start
                        : R.id.tv_duration_end)).setText(SystemUtility.getTimeMinSecFormt(minStartMsec + bar.getProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        };
        // The max must be set before the progress, because SeekBar clamps progress to its max,
        // which is 100 until set. Music example with totalMsec 10000: start max is min(10000,
        // 9500) - 0 = 9500 and end max is 10000, so start stays at least 500 ms before the latest
        // end.
        start.setMax(Math.min(maxStartMsec, maxEndMsec - minLengthMsec) - minStartMsec);
        end.setMax(maxEndMsec - minStartMsec);
        start.setProgress(startMsec - minStartMsec);
        end.setProgress(endMsec - minStartMsec);
        // The listeners are attached after the initial progress, so those two setProgress calls
        // don't run them. The explicit calls below then fill both labels and pull a saved start
        // and end that break the limits back into range.
        start.setOnSeekBarChangeListener(follow);
        end.setOnSeekBarChangeListener(follow);
        follow.onProgressChanged(start, start.getProgress(), false);
        follow.onProgressChanged(end, end.getProgress(), false);
        bindButton(dialog, R.id.bt_dialog_ok, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag carries absolute ms. ok is called here without a null check, so it must
                // not be null.
                v.setTag(new int[] {minStartMsec + start.getProgress(), minStartMsec + end.getProgress()});
                ok.onClick(v);
            }
        });
        bindButton(dialog, R.id.bt_dialog_cancel, cancel);
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }

    private static Dialog showButtons(Context context, String title, String message,
            boolean cancelable, boolean cancelOnTouchOutside, OnClickListener ok,
            OnClickListener cancel, boolean withCancel, DialogInterface.OnKeyListener keyListener) {
        // When withCancel is false, bt_dialog_cancel is hidden after being bound, so one-button
        // dialogs share the same layout.
        Dialog dialog = setUp(new Dialog(context, R.style.fade_dialog_style),
                R.layout.dialog_factory_confirm, title);
        ((TextView) dialog.findViewById(R.id.tv_dialog_message)).setText(message);
        bindButton(dialog, R.id.bt_dialog_ok, ok);
        Button cancelButton = bindButton(dialog, R.id.bt_dialog_cancel, cancel);
        if (!withCancel) {
            cancelButton.setVisibility(View.GONE);
        }
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.setOnKeyListener(keyListener);
        dialog.show();
        return dialog;
    }

    /**
     * setContentView must come first, because findViewById on a Dialog searches its content view.
     */
    private static Dialog setUp(Dialog dialog, int layout, String title) {
        dialog.setContentView(layout);
        TextView titleView = (TextView) dialog.findViewById(R.id.tv_dialog_title);
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        return dialog;
    }

    /**
     * Wraps the listener so that the button always dismisses the dialog, after the listener has
     * run. The button is returned so that callers can hide it.
     */
    private static Button bindButton(final Dialog dialog, int id, final OnClickListener listener) {
        Button button = (Button) dialog.findViewById(id);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        return button;
    }

    /**
     * A message with one button, bt_dialog_ok, which runs ok and dismisses it.
     */
    public static Dialog showTipDialog(Context context, String title, String message,
            boolean cancelable, OnClickListener ok) {
        return showButtons(context, title, message, cancelable, cancelable, ok, null, false, null);
    }

    /**
     * The export quality choice: bt_dialog_mode_fast and bt_dialog_mode_hd, and the 1080p button
     * that items[0] names ("1080_pro" or "1080_ads"; any other value hides both). Each runs the
     * listener, which dismisses the dialog itself.
     */
    public static Dialog showExportQualityDialog(Context context, String title, String message,
            String[] items, OnClickListener listener) {
        // All four quality buttons, hidden ones included, get the same listener, which receives
        // the clicked view; its id is what tells the choices apart. items must hold at least one
        // element, since items[0] is read.
        Dialog dialog = setUp(new Dialog(context, R.style.fade_dialog_style),
                R.layout.dialog_export_quality, title);
        int[] ids = { R.id.bt_dialog_mode_1080p_pro, R.id.bt_dialog_mode_1080p_ads,
                R.id.bt_dialog_mode_fast, R.id.bt_dialog_mode_hd };
        for (int id : ids) {
            dialog.findViewById(id).setOnClickListener(listener);
        }
        dialog.findViewById(R.id.bt_dialog_mode_1080p_pro)
                .setVisibility("1080_pro".equals(items[0]) ? View.VISIBLE : View.GONE);
        dialog.findViewById(R.id.bt_dialog_mode_1080p_ads)
                .setVisibility("1080_ads".equals(items[0]) ? View.VISIBLE : View.GONE);
        dialog.show();
        return dialog;
    }
}
