package me.nereo.selector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/**
 * STAND-IN for the image picker library's builder: V(context), bb(show camera), cH(max count),
 * pH() (pick several), d(already picked), c(activity, requestCode) opens the system's image
 * picker for the result. The picked images come back to the activity's onActivityResult.
 */
public class c_2 {
    private boolean multi;
    private int max = 9;
    private ArrayList<String> origin = new ArrayList<>();

    public static c_2 V(Context context) {
        return new c_2();
    }

    public c_2 bb(boolean showCamera) {
        return this;
    }

    public c_2 cH(int max) {
        this.max = max;
        return this;
    }

    public c_2 pH() {
        multi = true;
        return this;
    }

    public c_2 d(ArrayList<String> origin) {
        this.origin = origin;
        return this;
    }

    public void c(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multi && origin.size() < max);
        activity.startActivityForResult(intent, requestCode);
    }
}
