/*
 * Handles the confirm button of the favourites and messages dialogs, and the constructor used sets
 * the mode. Mode 0 rebuilds activity.favourites from a flat row array without the checked rows and
 * saves it. Mode 1 replaces activity.messages with the unchecked entries of a messages array. Mode
 * 2 stores the activity's current selection under a typed name, either as a new row or over the
 * row that already has that name. Rows in activity.favourites are columnCount slots wide, with the
 * name in slot 0.
 */
package app.ui;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

import com.fenbevio.android.fenbevio.MainActivity;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class FavouritesDialogListener implements DialogInterface.OnClickListener {
    /**
     * 0 deletes favourites, 1 deletes messages, and 2 (the default branch) saves a favourite.
     */
    public final int mode;
    /**
     * A boolean[] of checked flags in modes 0 and 1, and the name EditText in mode 2; onClick
     * casts it according to mode.
     */
    public final Object data;
    /**
     * The flat favourites array in mode 0, the messages in mode 1 and the favourite names in mode
     * 2.
     */
    public final String[] array;
    public final MainActivity activity;

    /**
     * Mode 1: the messages array and one checked flag per message.
     */
    public FavouritesDialogListener(String[] array, boolean[] checkedItems, MainActivity activity) {
        mode = 1;
        this.array = array;
        this.data = checkedItems;
        this.activity = activity;
    }


    /**
     * Mode 2: the field holding the typed name and the existing names, one per favourites row.
     */
    public FavouritesDialogListener(EditText favName, String[] favouritesNamesArray, MainActivity activity) {
        mode = 2;
        this.data = favName;
        this.array = favouritesNamesArray;
        this.activity = activity;
    }


    /**
     * Mode 0. Only the parameter order separates this constructor from the mode 1 one, since both
     * take a String[] and a boolean[].
     */
    public FavouritesDialogListener( boolean[] data, MainActivity activity, String[] array) {
        mode = 0;
        this.data = data;
        this.activity = activity;
        this.array = array;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        MainActivity activity = this.activity;
        String[] array = this.array;
        Object data = this.data;

        switch (this.mode) {
            case 0: {
                boolean[] checkedItems = (boolean[]) data;
                Intrinsics.checkNotNullParameter(checkedItems, "$checkedItems");
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(array, "$favouritesArray");
                // The scan only finds out whether any row is checked. With none checked, the list
                // stays as it is and nothing is saved.
                int length = checkedItems.length;
                int pos = 0;
                while (pos < length) {
                    if (!checkedItems[pos]) {
                        pos++;
                        continue;
                    }
                    // Rebuild the favourites list without the checked entries
                    ArrayList<String> list = activity.favourites;
                    // array is a separate String[], so clearing the list does not change the rows
                    // read below.
                    list.clear();
                    int rowCount = checkedItems.length;
                    int row = 0;
                    // row advances on every row, checked or not, so offset always points at row j.
                    // For example, with columnCount 9, row 2 reads array[18..26]. Exactly nine
                    // values are copied per row.
                    for (int j = 0; j < rowCount; j++) {
                        if (!checkedItems[j]) {
                            int offset = activity.columnCount * row;
                            list.add(array[offset]);
                            list.add(array[offset + 1]);
                            list.add(array[offset + 2]);
                            list.add(array[offset + 3]);
                            list.add(array[offset + 4]);
                            list.add(array[offset + 5]);
                            list.add(array[offset + 6]);
                            list.add(array[offset + 7]);
                            list.add(array[offset + 8]);
                        }
                        row++;
                    }
                    // The rebuilt list is saved under the key favourites, and break ends the scan
                    // after a single rebuild.
                    activity.saveList(list, "favourites");
                    break;
                }
                return;
            }
            case 1: {
                Intrinsics.checkNotNullParameter(array, "$messagesArray");
                boolean[] checkedItems = (boolean[]) data;
                Intrinsics.checkNotNullParameter(checkedItems, "$checkedItems");
                Intrinsics.checkNotNullParameter(activity, "this$0");
                int messageCount = array.length;
                int k = 0;
                int checkedCount = 0;
                // Counts the checked flags for the first array.length entries, so checkedItems
                // must be at least that long.
                for (int j = 0; j < messageCount; j++) {
                    if (checkedItems[j]) {
                        checkedCount++;
                    }
                }
                if (checkedCount > 0) {
                    int remainingCount = array.length - checkedCount;
                    ArrayList<String> messages = activity.messages;
                    // If every message was checked, remainingCount is 0 and the list is just
                    // cleared.
                    if (remainingCount > 0) {
                        Log.e("counter", String.valueOf(remainingCount));
                        // For example, 4 messages with the second one checked give remainingCount
                        // 3, and remaining holds messages 0, 2 and 3 in order.
                        String[] remaining = new String[remainingCount];
                        for (int j = 0; j < remainingCount; j++) {
                            remaining[j] = "";
                        }
                        int length = array.length;
                        int j = 0;
                        int next = 0;
                        while (j < length) {
                            if (!checkedItems[j]) {
                                remaining[next] = array[j];
                                next++;
                            }
                            j++;
                        }
                        messages.clear();
                        while (k < remainingCount) {
                            messages.add(remaining[k]);
                            k++;
                        }
                        return;
                    }
                    messages.clear();
                    return;
                }
                return;
            }
            default: {
                EditText favName = (EditText) data;
                Intrinsics.checkNotNullParameter(favName, "$favName");
                Intrinsics.checkNotNullParameter(array, "$favouritesNamesArray");
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // An empty name does nothing and saves nothing.
                if (!Intrinsics.areEqual(favName.getText().toString(), "")) {
                    int nameCount = array.length;
                    int j = 0;
                    int row = 0;
                    // Scans the names for one equal to the typed name; row follows j, so a match
                    // gives that name's favourites row.
                    while (true) {
                        if (j >= nameCount) {
                            // No name matched, so a new row of nine values is appended, with the
                            // name first and the lock flag last.
                            ArrayList<String> favourites = activity.favourites;
                            favourites.add(favName.getText().toString());
                            favourites.add(activity.country);
                            favourites.add(activity.city);
                            favourites.add(activity.line);
                            favourites.add(activity.departure);
                            favourites.add(activity.destination);
                            favourites.add(activity.notification);
                            favourites.add(activity.before);
                            if (activity.lockEnabled) {
                                favourites.add("1");
                            } else {
                                favourites.add("0");
                            }
                            activity.saveList(favourites, "favourites");
                            return;
                        } else if (!Intrinsics.areEqual(favName.getText().toString(), array[j])) {
                            j++;
                            row++;
                        } else {
                            // On a name match, slots 1 to 8 of that row are overwritten and the
                            // name in slot 0 is kept. row always equals j.
                            ArrayList<String> favourites = activity.favourites;
                            favourites.set((activity.columnCount * row) + 1, activity.country);
                            favourites.set((activity.columnCount * row) + 2, activity.city);
                            favourites.set((activity.columnCount * row) + 3, activity.line);
                            favourites.set((activity.columnCount * row) + 4, activity.departure);
                            favourites.set((activity.columnCount * row) + 5, activity.destination);
                            favourites.set((activity.columnCount * row) + 6, activity.notification);
                            favourites.set((activity.columnCount * row) + 7, activity.before);
                            // The lock flag is stored as 1 or 0, the form FavouriteSelectListener
                            // reads back.
                            if (activity.lockEnabled) {
                                favourites.set((activity.columnCount * row) + 8, "1");
                            } else {
                                favourites.set((activity.columnCount * row) + 8, "0");
                            }
                            // The same saveList key as in mode 0, so both paths persist one shared
                            // list.
                            activity.saveList(favourites, "favourites");
                            return;
                        }
                    }
                }
                return;
            }
        }
    }
}
