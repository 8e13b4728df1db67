package app.ui;

import android.os.Binder;

/* Plain binder without extra members. */
public final class UpdatesBinder extends Binder {}
