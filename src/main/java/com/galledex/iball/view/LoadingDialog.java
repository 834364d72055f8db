/*
 * Wraps one Dialog class around several layouts, chosen by an int type. The constructor inflates
 * the layout, wires the confirm and cancel buttons and the list if the layout has them, and fills
 * the fixed two-option lists for types 2, 3 and 5. Button clicks go to the DialogListener with the
 * view passed to show(View). A list tap goes to OnDialogListener as text for type 1, and to
 * ListDialogListener as a "0"/"1" value for the other types. The forced-update mode keeps the
 * dialog open after confirm and removes every way to close it.
 */
package com.galledex.iball.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galledex.iball.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's dialogs, one layout each: type 0 loading, 1 a list of texts (report types), 2 has-baby,
 * 3 birth way and 5 camera or gallery as option lists, 4 a message to confirm, 6 an update offer.
 */
public class LoadingDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Confirm and cancel of the message and update dialogs; the view is the one passed to show(View).
     */
    public interface DialogListener {
        void dialogConfirm(View v);

        void dialogCancel(View v);
    }

    /**
     * An option of types 2, 3 and 5: value is "0" or "1".
     */
    public interface ListDialogListener {
        void onOptionSelected(int type, String value);
    }

    /**
     * A text of the type 1 list.
     */
    public interface OnDialogListener {
        void onItemSelected(String message);
    }

    /**
     * Decides which listener a list tap goes to, and which fixed options setType loads.
     */
    private int type;
    /**
     * Set only by setForceUpdate, and never cleared again for this dialog.
     */
    private boolean forceUpdate = false;
    /**
     * Null unless show(View) was used, in which case onClick hands this view back instead of the
     * clicked button.
     */
    private View anchor;
    private DialogListener dialogListener;
    private ListDialogListener listDialogListener;
    private OnDialogListener onDialogListener;
    /**
     * items and values run in parallel by list position; values holds data only for types 2, 3 and
     * 5.
     */
    private List<String> items = new ArrayList<String>();
    private List<String> values = new ArrayList<String>();

    public LoadingDialog(Context context, int layout, int type) {
        this(context, layout, type, R.style.custom_loading_dialog);
    }

    public LoadingDialog(Context context, int layout, int type, int style) {
        super(context, style);
        this.type = type;
        setContentView(layout);
        // The cancel button is looked up only when btn_confirm exists, so a layout with a confirm
        // button must also have cancelBtn.
        View confirm = findViewById(R.id.btn_confirm);
        if (confirm != null) {
            confirm.setOnClickListener(this);
            findViewById(R.id.cancelBtn).setOnClickListener(this);
        }
        ListView listView = (ListView) findViewById(R.id.listView);
        if (listView != null) {
            listView.setOnItemClickListener(this);
        }
        // Runs after the list has been wired, so the option types show their two choices as soon
        // as the dialog is built.
        setType(type);
    }

    /**
     * Fills the option list of types 2, 3 and 5.
     */
    public void setType(int type) {
        this.type = type;
        // Any other type leaves the list and values as they are; type 1 gets its texts from
        // setItems.
        switch (type) {
            case 2:
                setOptions(R.string.yes, "1", R.string.no, "0");
                break;
            case 3:
                setOptions(R.string.bear_way0, "0", R.string.bear_way1, "1");
                break;
            case 5:
                setOptions(R.string.camera, "0", R.string.gallery, "1");
                break;
        }
    }

    /**
     * Values are replaced before the texts, so position 0 always pairs with firstValue: for type
     * 5, "Camera" is "0" and "Gallery" is "1".
     */
    private void setOptions(int first, String firstValue, int second, String secondValue) {
        values.clear();
        values.add(firstValue);
        values.add(secondValue);
        List<String> texts = new ArrayList<String>();
        texts.add(getContext().getString(first));
        texts.add(getContext().getString(second));
        setItems(texts);
    }

    /**
     * Needs a layout with a listView, since that view is looked up and given the adapter directly.
     */
    public void setItems(List<String> items) {
        this.items = items;
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.item_dialog, R.id.tv_item, items));
    }

    public void setDialogListener(DialogListener listener) {
        this.dialogListener = listener;
    }

    public void setListDialogListener(ListDialogListener listener) {
        this.listDialogListener = listener;
    }

    public void setOnDialogListener(OnDialogListener listener) {
        this.onDialogListener = listener;
    }

    @Override
    public void setTitle(CharSequence title) {
        ((TextView) findViewById(R.id.tv_title)).setText(title);
    }

    public void setContent(String content) {
        ((TextView) findViewById(R.id.tv_content)).setText(content);
    }

    /**
     * Writes the update text into the title view, tv_title.
     */
    public void setUpdateMessage(String message) {
        setTitle(message);
    }

    public void setMessage(String message) {
        ((TextView) findViewById(R.id.tv_message)).setText(message);
    }

    /**
     * The update can't be put off: no cancel, and back does not close the dialog.
     */
    public void setForceUpdate() {
        // Hides cancel and blocks back and outside taps; onClick then also leaves the dialog open
        // on confirm.
        findViewById(R.id.cancelBtn).setVisibility(View.GONE);
        setCancelable(false);
        forceUpdate = true;
    }

    /**
     * Shows the dialog; v comes back to the listener on confirm or cancel.
     */
    public void show(View v) {
        // Stores the view before showing, so it is set by the time either button can be clicked.
        anchor = v;
        show();
    }

    @Override
    public void onClick(View v) {
        // Falls back to the clicked button when no view was passed to show.
        View target = anchor == null ? v : anchor;
        if (v.getId() == R.id.btn_confirm) {
            // In forced mode the dialog stays up after confirm, so the user cannot get past it.
            if (!forceUpdate) {
                dismiss();
            }
            if (dialogListener != null) {
                dialogListener.dialogConfirm(target);
            }
        } else {
            // Every click that is not confirm counts as cancel, and always closes the dialog.
            dismiss();
            if (dialogListener != null) {
                dialogListener.dialogCancel(target);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A list tap does not close the dialog; the listener decides whether to dismiss it.
        if (type == 1) {
            if (onDialogListener != null) {
                onDialogListener.onItemSelected(items.get(position));
            }
        } else if (listDialogListener != null) {
            // For types 2, 3 and 5 this is "0" or "1" from setOptions; the type is passed along so
            // one listener can serve several dialogs.
            listDialogListener.onOptionSelected(type, values.get(position));
        }
    }
}
