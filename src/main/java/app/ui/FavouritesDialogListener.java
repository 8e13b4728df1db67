package app.ui;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

import com.fenbevio.android.fenbevio.MainActivity;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

/**
 * One listener for three dialogs, chosen by the constructor. Mode 0 deletes checked favourites,
 * mode 1 deletes checked messages, and mode 2 saves a favourite under a name. data holds a
 * boolean[] in modes 0 and 1 and an EditText in mode 2.
 */
public final class FavouritesDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Object data;
    public final String[] array;
    public final MainActivity activity;

    public FavouritesDialogListener(String[] array, boolean[] checkedItems, MainActivity activity) {
        mode = 1;
        this.array = array;
        this.data = checkedItems;
        this.activity = activity;
    }


    public FavouritesDialogListener(EditText favName, String[] favouritesNamesArray, MainActivity activity) {
        mode = 2;
        this.data = favName;
        this.array = favouritesNamesArray;
        this.activity = activity;
    }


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
                int requestCode = MainActivity.REQUEST_CODE;
                boolean[] checkedItems = (boolean[]) data;
                Intrinsics.checkNotNullParameter(checkedItems, "$checkedItems");
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(array, "$favouritesArray");
                int length = checkedItems.length;
                int i2 = 0;
                // This loop only looks for any checked item. It rebuilds once on the first one
                // found and then breaks, so when nothing is checked nothing is saved.
                while (i2 < length) {
                    if (!checkedItems[i2]) {
                        i2++;
                        continue;
                    }
                    // Rebuild the favourites list without the checked entries
                    ArrayList<String> list = activity.favourites;
                    // array is read after this clear, so it must not be backed by the favourites
                    // list itself.
                    list.clear();
                    int length2 = checkedItems.length;
                    int i3 = 0;
                    // i3 advances on every row, checked or not, so offset always points at row i4.
                    // For example, with columnCount 9, row 2 reads array[18..26]. Exactly nine
                    // values are copied per row.
                    for (int i4 = 0; i4 < length2; i4++) {
                        if (!checkedItems[i4]) {
                            int offset = activity.columnCount * i3;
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
                        i3++;
                    }
                    // The rebuilt list is persisted under the key "favourites".
                    activity.saveList(list, "favourites");
                    break;
                }
                return;
            }
            case 1: {
                int requestCode2 = MainActivity.REQUEST_CODE;
                Intrinsics.checkNotNullParameter(array, "$messagesArray");
                boolean[] checkedItems = (boolean[]) data;
                Intrinsics.checkNotNullParameter(checkedItems, "$checkedItems");
                Intrinsics.checkNotNullParameter(activity, "this$0");
                int length3 = array.length;
                int i6 = 0;
                int group = 0;
                // The loop runs to array.length, so checkedItems must have at least that many
                // entries.
                for (int i7 = 0; i7 < length3; i7++) {
                    if (checkedItems[i7]) {
                        group++;
                    }
                }
                if (group > 0) {
                    // For example, 5 messages with 2 checked leaves 3, kept in their original
                    // order. When every message is checked, the list is just cleared. The messages
                    // list is only updated in memory here.
                    int length4 = array.length - group;
                    ArrayList<String> list2 = activity.messages;
                    if (length4 > 0) {
                        Log.e("counter", String.valueOf(length4));
                        int length5 = length4;
                        String[] remaining = new String[length5];
                        for (int i9 = 0; i9 < length5; i9++) {
                            remaining[i9] = "";
                        }
                        int length6 = array.length;
                        int i10 = 0;
                        int i11 = 0;
                        while (i10 < length6) {
                            if (!checkedItems[i10]) {
                                remaining[i11] = array[i10];
                                i11++;
                            }
                            i10++;
                        }
                        list2.clear();
                        while (i6 < length4) {
                            list2.add(remaining[i6]);
                            i6++;
                        }
                        return;
                    }
                    list2.clear();
                    return;
                }
                return;
            }
            default: {
                int requestCode3 = MainActivity.REQUEST_CODE;
                EditText favName = (EditText) data;
                Intrinsics.checkNotNullParameter(favName, "$favName");
                Intrinsics.checkNotNullParameter(array, "$favouritesNamesArray");
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // An empty name does nothing.
                if (!Intrinsics.areEqual(favName.getText().toString(), "")) {
                    int length7 = array.length;
                    int i12 = 0;
                    int i13 = 0;
                    while (true) {
                        // No existing name matched, so a new row is appended in the same
                        // nine-field order FavouriteSelectListener reads.
                        if (i12 >= length7) {
                            ArrayList<String> list3 = activity.favourites;
                            list3.add(favName.getText().toString());
                            list3.add(activity.country);
                            list3.add(activity.city);
                            list3.add(activity.line);
                            list3.add(activity.departure);
                            list3.add(activity.destination);
                            list3.add(activity.notification);
                            list3.add(activity.before);
                            if (activity.fieldsChanged) {
                                list3.add("1");
                            } else {
                                list3.add("0");
                            }
                            activity.saveList(list3, "favourites");
                            return;
                        } else if (!Intrinsics.areEqual(favName.getText().toString(), array[i12])) {
                            i12++;
                            i13++;
                        } else {
                            // On a name match, slots 1 to 8 of that row are overwritten and the
                            // name in slot 0 is kept. i13 always equals i12.
                            ArrayList<String> list4 = activity.favourites;
                            list4.set((activity.columnCount * i13) + 1, activity.country);
                            list4.set((activity.columnCount * i13) + 2, activity.city);
                            list4.set((activity.columnCount * i13) + 3, activity.line);
                            list4.set((activity.columnCount * i13) + 4, activity.departure);
                            list4.set((activity.columnCount * i13) + 5, activity.destination);
                            list4.set((activity.columnCount * i13) + 6, activity.notification);
                            list4.set((activity.columnCount * i13) + 7, activity.before);
                            if (activity.fieldsChanged) {
                                list4.set((activity.columnCount * i13) + 8, "1");
                            } else {
                                list4.set((activity.columnCount * i13) + 8, "0");
                            }
                            activity.saveList(list4, "favourites");
                            return;
                        }
                    }
                }
                return;
            }
        }
    }
}
