/*
 * Shows a dialog where the user picks an export aspect ratio and quality, and saves each choice to
 * ExportPreferencesHelper the moment a radio button changes. onCreateDialog inflates and binds the
 * layout, setupChoices preselects buttons from the stored preferences, and buildSettingsDialog
 * wraps the view in an AlertDialog with one OK button. Each button carries its preference value as
 * a tag, which onCheckedChanged reads back. On dismissal the host activity, which onAttach
 * requires to implement SettingsDialogListener, is told and can read the selection and whether the
 * aspect ratio changed.
 */
package com.meltatia.legend.ui.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.meltatia.androidbridge.exporter.SXFileExporter;
import com.meltatia.legend.helpers.ExportPreferencesHelper;

import text.intromaker.video.intro.R;

public class SettingsDialogFragment extends DialogFragment implements RadioGroup.OnCheckedChangeListener {

    @Bind(R.id.rgAspectRatio)
    RadioGroup rgAspectRatio;

    @Bind(R.id.rgExportQuality)
    RadioGroup rgQuality;

    @Bind(R.id.rbLarge)
    RadioButton rbLarge;

    @Bind(R.id.rbSquare)
    RadioButton rbSquare;

    @Bind(R.id.rb512p)
    RadioButton rb512p;

    @Bind(R.id.rb720p)
    RadioButton rb720p;

    @Bind(R.id.rb1080p)
    RadioButton rb1080p;

    @Bind(R.id.tvVideoExportOnly)
    TextView tvVideoExportOnly;

    /**
     * Created in onCreateDialog; it reads the stored export settings and writes each new choice.
     */
    ExportPreferencesHelper exportPreferencesWrapper;

    SettingsDialogListener listener;
    /**
     * The selected values follow the current choice, while the saved values keep what was stored
     * when the dialog opened so didChangeAspectRatio can compare them.
     */
    String selectedAspectRatio;
    private String savedAspectRatio;
    int selectedQuality;
    private int savedQuality;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        exportPreferencesWrapper = new ExportPreferencesHelper(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated with no parent because the builder receives the view through setView; the lint
        // warning about a null root is suppressed for that reason.
        @SuppressLint("InflateParams") View settingsDialogView = inflater.inflate(R.layout.dialog_settings, null);
        // Binding must come before setupChoices, which uses the bound buttons.
        ButterKnife.bind(this, settingsDialogView);
        setupChoices();
        return buildSettingsDialog(activity, settingsDialogView);
    }

    private void setupChoices() {
        // A stored value other than "large" or "square" leaves no aspect button checked; the
        // quality checks below behave the same way for unknown values.
        savedAspectRatio = selectedAspectRatio = exportPreferencesWrapper.getAspectRatio();
        if (savedAspectRatio.equals("large")) rbLarge.setChecked(true);
        else if (savedAspectRatio.equals("square")) rbSquare.setChecked(true);
        savedQuality = selectedQuality = exportPreferencesWrapper.getQuality();
        if (savedQuality == SXFileExporter.QUALITY_512P) rb512p.setChecked(true);
        else if (savedQuality == SXFileExporter.QUALITY_720P) rb720p.setChecked(true);
        else if (savedQuality == SXFileExporter.QUALITY_1080P) rb1080p.setChecked(true);
        // Sets the note from the stored quality so it matches the preselected button before any
        // change happens.
        manageVideoExportOnlyVisibility(savedQuality);

        // The tags hold the preference values that onCheckedChanged stores: Strings for aspect
        // ratio and autoboxed Integers for quality. The listeners are attached only after the
        // setChecked calls above, so preselecting does not write the preferences again.
        rbLarge.setTag("large");
        rbSquare.setTag("square");
        rb512p.setTag(SXFileExporter.QUALITY_512P);
        rb720p.setTag(SXFileExporter.QUALITY_720P);
        rb1080p.setTag(SXFileExporter.QUALITY_1080P);
        rgAspectRatio.setOnCheckedChangeListener(this);
        rgQuality.setOnCheckedChangeListener(this);
    }

    private Dialog buildSettingsDialog(Activity activity, View settingsDialogView) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setView(settingsDialogView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // OK only closes the dialog; every choice is already saved when it is
                        // made.
                        dismiss();
                    }
                });
        return dialogBuilder.create();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int groupId = group.getId();
        if (groupId == R.id.rgExportQuality) {
            // The cast to Integer matches the autoboxed quality tags; looking up inside the group
            // limits the search to that group's buttons.
            int checkedQuality = (Integer) group.findViewById(checkedId).getTag();
            selectedQuality = checkedQuality;
            // The value is written at once, so the choice sticks however the dialog is closed.
            exportPreferencesWrapper.setQuality(checkedQuality);
            manageVideoExportOnlyVisibility(checkedQuality);
        } else if (groupId == R.id.rgAspectRatio) {
            String checkedAspectRatio = (String) group.findViewById(checkedId).getTag();
            selectedAspectRatio = checkedAspectRatio;
            exportPreferencesWrapper.setAspectRatio(checkedAspectRatio);
        }
    }

    private void manageVideoExportOnlyVisibility(int checkedQuality) {
        // Video export only applies to 720p and 1080p qualities.
        boolean visible = checkedQuality > SXFileExporter.QUALITY_512P;
        // INVISIBLE keeps the text's space, so the dialog does not change size when the quality
        // switches.
        tvVideoExportOnly.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The listener is notified before the framework finishes dismissing, so it can still read
        // the selected values.
        listener.onSettingsDialogDismissed(this);
        super.onDismiss(dialog);
    }

    public String getSelectedAspectRatio() {
        return selectedAspectRatio;
    }

    public int getSelectedQuality() {
        return selectedQuality;
    }

    /**
     * Compares against the value read when the dialog opened, so switching from large to square
     * and back to large counts as no change. Quality has no matching check.
     */
    public boolean didChangeAspectRatio() {
        return !savedAspectRatio.equals(selectedAspectRatio);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Casting here makes a host without the interface fail as soon as it attaches, with a
            // message that names the host.
            listener = (SettingsDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement SettingsDialogListener");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bound views after the dialog's view is gone; the view fields are null from
        // here on.
        ButterKnife.unbind(this);
    }

    /**
     * Implemented by the hosting activity, which is told when the dialog closes.
     */
    public interface SettingsDialogListener {

        void onSettingsDialogDismissed(SettingsDialogFragment dialogFragment);

    }
}
