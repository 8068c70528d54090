/*
 * Builds full-width popup dialogs and reports the user's answer through the PublishSubject each
 * show method returns. Every method inflates a layout through getDialog, fills in its texts, wires
 * each button to emit a value (or none), complete the subject and dismiss, then shows the dialog.
 * dismiss() also fires the dismiss listener, so every close ends there; its extra onComplete, and
 * any value it sends, is ignored once a button has already completed the subject. A back press or
 * an outside tap reaches only the dismiss listener. PublishSubject does not replay, so callers
 * subscribe right after the call, before the user can tap.
 */
package com.fennenor.app.util;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fennenor.app.R;
import com.fennenor.app.model.PrivacyPolicyLink;
import com.fennenor.app.ui.components.Button;
import com.fennenor.app.ui.viewgroup.SidebarLayout;

import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;

public class PopupMessage {

    /**
     * Emits the typed text once on OK, then completes; cancel, back press or an outside tap
     * complete with no value, so a subscriber must read completion without onNext as a cancel. A
     * null editTextParameters keeps the layout's input type and filters, and a null okButtonText
     * or cancelText keeps the layout's label.
     */
    public static PublishSubject<String> showEditTextDialog(final Context context, String title, String content, String okButtonText, String cancelText, EditTextParameters editTextParameters) {
        final Dialog dialog = getDialog(context, R.layout.popup_dialog_with_edittext);
        final PublishSubject<String> publishSubject = PublishSubject.create();

        ((com.fennenor.app.ui.components.TextView) dialog.findViewById(R.id.label)).setText(title);

        final com.fennenor.app.ui.components.EditText editText = (com.fennenor.app.ui.components.EditText) dialog.findViewById(R.id.content);

        // Each parameter never set on the builder is an empty Optional and leaves that setting as
        // the layout has it.
        if (editTextParameters != null) {
            if (!editTextParameters.inputType.isEmpty()) {
                editText.setInputType(editTextParameters.inputType.get());
            }

            if (!editTextParameters.filters.isEmpty()) {
                editText.setFilters(editTextParameters.filters.get());
            }
        }

        editText.setText(content);

        if (okButtonText != null) {
            ((Button) dialog.findViewById(R.id.ok_button)).setText(okButtonText);
        }

        if (cancelText != null) {
            ((Button) dialog.findViewById(R.id.cancel_button)).setText(cancelText);
        }

        // onNext and onComplete run before dismiss(): dismiss() then fires the dismiss listener,
        // whose onComplete lands on a completed subject and is dropped.
        dialog.findViewById(R.id.ok_button).setOnClickListener(view -> {
            publishSubject.onNext(editText.getText().toString());
            publishSubject.onComplete();
            dialog.dismiss();
        });

        dialog.findViewById(R.id.cancel_button).setOnClickListener(view -> {
            publishSubject.onComplete();
            dialog.dismiss();
        });

        // Reached on every close, including after OK and cancel; on its own (back press or outside
        // tap) it only completes, with no value.
        dialog.setOnDismissListener(dialogInterface -> {
            publishSubject.onComplete();
            dialog.dismiss();
        });

        dialog.show();

        return publishSubject;
    }

    /**
     * Same flow as the general edit-text dialog, but the field always uses the email-address
     * keyboard and okText is set without a null check. The placeholder goes in as a hint, which
     * shows only while the field is empty, so a non-empty content hides it.
     */
    public static PublishSubject<String> showEmailDialog(final Context context, String title, String content, String placeholder, String okText) {
        final Dialog dialog = getDialog(context, R.layout.popup_dialog_with_edittext);
        final PublishSubject<String> publishSubject = PublishSubject.create();

        ((com.fennenor.app.ui.components.TextView) dialog.findViewById(R.id.label)).setText(title);
        ((Button) dialog.findViewById(R.id.ok_button)).setText(okText);

        final com.fennenor.app.ui.components.EditText editText = (com.fennenor.app.ui.components.EditText) dialog.findViewById(R.id.content);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        editText.setText(content);
        editText.setHint(placeholder);

        dialog.findViewById(R.id.ok_button).setOnClickListener(view -> {
            publishSubject.onNext(editText.getText().toString());
            publishSubject.onComplete();
            dialog.dismiss();
        });

        dialog.findViewById(R.id.cancel_button).setOnClickListener(view -> {
            publishSubject.onComplete();
            dialog.dismiss();
        });

        dialog.setOnDismissListener(dialogInterface -> {
            publishSubject.onComplete();
            dialog.dismiss();
        });

        dialog.show();

        return publishSubject;
    }

    public static PublishSubject<String> showEditTextDialog(Context context, String title, String content, Optional<String> placeholder) {
        final Dialog dialog = getDialog(context, R.layout.popup_dialog_with_edittext);
        final PublishSubject<String> publishSubject = PublishSubject.create();

        ((com.fennenor.app.ui.components.TextView) dialog.findViewById(R.id.label)).setText(title);
        com.fennenor.app.ui.components.EditText editText = (com.fennenor.app.ui.components.EditText) dialog.findViewById(R.id.content);
        // The hint is set only when placeholder holds a value; otherwise the layout's hint stays.
        if (!placeholder.isEmpty()) {
            editText.setHint(placeholder.get());
        }
        editText.setText(content);

        dialog.findViewById(R.id.ok_button).setOnClickListener(view -> {
            publishSubject.onNext(editText.getText().toString());
            publishSubject.onComplete();
            dialog.dismiss();
        });

        dialog.findViewById(R.id.cancel_button).setOnClickListener(view -> {
            publishSubject.onComplete();
            dialog.dismiss();
        });

        dialog.setOnDismissListener(dialogInterface -> {
            publishSubject.onComplete();
            dialog.dismiss();
        });

        dialog.show();

        return publishSubject;
    }

    /**
     * Passes an empty Optional, so no hint is set.
     */
    public static PublishSubject<String> showEditTextDialog(Context context, String title, String content) {
        return showEditTextDialog(context, title, content, new Optional<String>(null));
    }

    /**
     * OK emits true and cancel emits false; a back press or outside tap completes with no value,
     * so a subscriber that reacts only to onNext sees nothing in that case.
     */
    public static PublishSubject<Boolean> showWarningDialog(Context context, String content) {
        final Dialog dialog = getDialog(context, R.layout.popup_warning_dialog);
        final PublishSubject<Boolean> publishSubject = PublishSubject.create();

        ((com.fennenor.app.ui.components.TextView) dialog.findViewById(R.id.content)).setText(content);

        dialog.findViewById(R.id.ok_button).setOnClickListener(view -> {
            publishSubject.onNext(true);
            publishSubject.onComplete();
            dialog.dismiss();
        });

        dialog.findViewById(R.id.cancel_button).setOnClickListener(view -> {
            publishSubject.onNext(false);
            publishSubject.onComplete();
            dialog.dismiss();
        });

        dialog.setOnDismissListener(dialogInterface -> {
            publishSubject.onComplete();
            dialog.dismiss();
        });

        dialog.show();

        return publishSubject;

    }

    /**
     * Passes an empty Optional, so the layout's OK label stays.
     */
    public static PublishSubject<Boolean> showErrorDialog(final Context context, String content) {
        return showErrorDialog(context, content, new Optional<String>(null));
    }

    public static PublishSubject<Boolean> showErrorDialog(final Context context, String content, String okButtonText) {
        return showErrorDialog(context, content, new Optional<>(okButtonText));
    }

    /**
     * Unlike the other dialogs, the dismiss listener emits false, so a back press or outside tap
     * yields false. After OK the subject is already complete when dismiss() runs that listener, so
     * its false is dropped and the subscriber sees only true.
     */
    public static PublishSubject<Boolean> showErrorDialog(final Context context, String content, Optional<String> okButtonText) {
        final Dialog dialog = getDialog(context, R.layout.popup_error_dialog);
        final PublishSubject<Boolean> publishSubject = PublishSubject.create();

        ((com.fennenor.app.ui.components.TextView) dialog.findViewById(R.id.content)).setText(content);

        if (!okButtonText.isEmpty()) {
            ((com.fennenor.app.ui.view.ContainerFlatButton) dialog.findViewById(R.id.ok_button)).setText(okButtonText.get());
        }

        dialog.findViewById(R.id.ok_button).setOnClickListener(view -> {
            publishSubject.onNext(true);
            publishSubject.onComplete();
            dialog.dismiss();
        });

        dialog.setOnDismissListener(dialogInterface -> {
            publishSubject.onNext(false);
            publishSubject.onComplete();
            dialog.dismiss();
        });

        dialog.show();

        return publishSubject;
    }

    /**
     * Only OK emits a value (true); any other close completes empty.
     */
    public static PublishSubject<Boolean> showSuccessDialog(Context context, String content) {
        final Dialog dialog = getDialog(context, R.layout.popup_success_dialog);
        final PublishSubject<Boolean> publishSubject = PublishSubject.create();

        ((com.fennenor.app.ui.components.TextView) dialog.findViewById(R.id.content)).setText(content);

        dialog.findViewById(R.id.ok_button).setOnClickListener(view -> {
            publishSubject.onNext(true);
            publishSubject.onComplete();
            dialog.dismiss();
        });

        dialog.setOnDismissListener(dialogInterface -> {
            publishSubject.onComplete();
            dialog.dismiss();
        });

        dialog.show();

        return publishSubject;
    }

    /**
     * Shows the terms text with one row per link under it. Close emits false, OK emits true, and
     * any other close completes empty; an empty links list adds no rows.
     */
    public static PublishSubject<Boolean> showTermsAndConditionsDialog(Context context, String content, ArrayList<PrivacyPolicyLink> links) {
        final Dialog dialog = getDialog(context, R.layout.popup_terms_dialog);
        final PublishSubject<Boolean> publishSubject = PublishSubject.create();

        ((com.fennenor.app.ui.view.ContainerTextView) dialog.findViewById(R.id.content)).updateText(content);

        LinearLayout parent = (LinearLayout) dialog.findViewById(R.id.content).getParent();
        // The rows' sidebar colours are light; here they take the terms text's colour, which reads
        // on the dialog.
        int textColor = ((TextView) dialog.findViewById(R.id.content)).getCurrentTextColor();

        // Each row is inserted at index 1 of the text's parent, right after its first child, so
        // rows end up in reverse list order: links A, B, C give children first, C, B, A, then the
        // rest.
        for (PrivacyPolicyLink link : links) {
            SidebarLayout.LinkSectionView sidebarLinkSection = new SidebarLayout.LinkSectionView(context);
            sidebarLinkSection.setTitle(link.getName());
            sidebarLinkSection.setImageResource(R.drawable.ic_lock_outline_white_24dp);
            sidebarLinkSection.setUrl(new Optional<>(link.getUrl()));
            ((TextView) sidebarLinkSection.findViewById(R.id.title)).setTextColor(textColor);
            ((ImageView) sidebarLinkSection.findViewById(R.id.icon)).setColorFilter(textColor);

            parent.addView(sidebarLinkSection, 1);
        }

        dialog.findViewById(R.id.close_button).setOnClickListener(view -> {
            publishSubject.onNext(false);
            publishSubject.onComplete();
            dialog.dismiss();
        });

        dialog.findViewById(R.id.ok_button).setOnClickListener(view -> {
            publishSubject.onNext(true);
            publishSubject.onComplete();
            dialog.dismiss();
        });

        dialog.setOnDismissListener(dialogInterface -> {
            publishSubject.onComplete();
            dialog.dismiss();
        });

        dialog.show();

        return publishSubject;
    }

    public static PublishSubject<Boolean> showInfoDialog(Context context, String content) {
        return showInfoDialog(context, content, new Optional<String>(null), new Optional<String>(null));
    }

    public static PublishSubject<Boolean> showInfoDialog(Context context, String content, String okButton, String cancelButton) {
        return showInfoDialog(context, content, new Optional<>(okButton), new Optional<>(cancelButton));
    }

    /**
     * An empty Optional keeps the layout's label for that button. OK emits true, cancel false, and
     * a back press or outside tap completes empty.
     */
    public static PublishSubject<Boolean> showInfoDialog(Context context, String content, Optional<String> okButton, Optional<String> cancelButton) {
        final Dialog dialog = getDialog(context, R.layout.popup_info_dialog);
        final PublishSubject<Boolean> publishSubject = PublishSubject.create();

        ((com.fennenor.app.ui.components.TextView) dialog.findViewById(R.id.content)).setText(content);

        if (!okButton.isEmpty()) {
            ((Button) dialog.findViewById(R.id.ok_button)).setText(okButton.get());
        }

        if (!cancelButton.isEmpty()) {
            ((Button) dialog.findViewById(R.id.cancel_button)).setText(cancelButton.get());
        }

        dialog.findViewById(R.id.ok_button).setOnClickListener(view -> {
            publishSubject.onNext(true);
            publishSubject.onComplete();
            dialog.dismiss();
        });

        dialog.findViewById(R.id.cancel_button).setOnClickListener(view -> {
            publishSubject.onNext(false);
            publishSubject.onComplete();
            dialog.dismiss();
        });

        dialog.setOnDismissListener(dialogInterface -> {
            publishSubject.onComplete();
            dialog.dismiss();
        });

        dialog.show();

        return publishSubject;
    }

    /**
     * Emits the clicked row's adapter position, e.g. 2 for the third item, then completes; cancel
     * and other closes complete with no value. The list is looked up by android.R.id.list, so the
     * layout's ListView must carry that id.
     */
    public static PublishSubject<Integer> showSpinnerDialog(Context context, String title, ArrayAdapter arrayAdapter) {
        final Dialog dialog = getDialog(context, R.layout.popup_spinner_dialog);
        final PublishSubject<Integer> publishSubject = PublishSubject.create();

        ((com.fennenor.app.ui.components.TextView) dialog.findViewById(R.id.label)).setText(title);
        ((ListView) dialog.findViewById(android.R.id.list)).setAdapter(arrayAdapter);

        ((ListView) dialog.findViewById(android.R.id.list)).setOnItemClickListener((parent, v, position, id) -> {
            publishSubject.onNext(position);
            publishSubject.onComplete();
            dialog.dismiss();
        });

        dialog.findViewById(R.id.cancel_button).setOnClickListener(view -> {
            publishSubject.onComplete();
            dialog.dismiss();
        });

        dialog.setOnDismissListener(dialogInterface -> {
            publishSubject.onComplete();
            dialog.dismiss();
        });

        dialog.show();

        return publishSubject;
    }

    /**
     * Copies the window's current attributes first so that only width and height change: the width
     * fills the screen and the height follows the content. The layout is set afterwards, and the
     * caller still has to call show().
     */
    private static Dialog getDialog(Context context, int layoutId) {
        final Dialog dialog = new Dialog(context);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        params.copyFrom(window.getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        dialog.setContentView(layoutId);

        return dialog;
    }

    /**
     * Builder for the general showEditTextDialog: each setter wraps its value and returns this for
     * chaining, a second call to the same setter keeps the last value, and a field never set stays
     * an empty Optional that the dialog skips.
     */
    public static final class EditTextParameters {
        Optional<Integer> inputType = new Optional<>(null);
        Optional<InputFilter[]> filters = new Optional<>(null);

        public EditTextParameters setInputType(int inputType) {
            this.inputType = new Optional<>(inputType);
            return this;
        }

        public EditTextParameters setFilters(InputFilter[] filters) {
            this.filters = new Optional<>(filters);
            return this;
        }
    }

}
