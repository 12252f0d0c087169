/*
 * Launches the login screen, prints the backend address from the system property, then walks the
 * view tree printing field hints and non-empty texts. Finally it lays the window out at 1080 by
 * 1920 and saves it as a PNG. Native graphics mode makes the drawn bitmap show real rendered text
 * and shapes.
 */
package com.taldavo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.taldavo.view.account.LoginActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start example: launches the app (LoginActivity) against the stand-in backend,
 * prints what the screen shows and saves a screenshot to target/login.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample extends AppTest {

    @Test
    public void start() throws Exception {
        LoginActivity login = launch();
        System.out.println("Stand-in backend: " + System.getProperty("taldavo.backend"));
        System.out.println("Screen: " + login.getClass().getSimpleName());
        print(login.getWindow().getDecorView());

        View root = login.getWindow().getDecorView();
        // Explicit measure and layout give the decor view the same fixed size as the bitmap it is
        // drawn into.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws. The quality value
        // of 100 has no effect for lossless PNG.
        try (FileOutputStream out = new FileOutputStream("target/login.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/login.png");
    }

    private static void print(View view) {
        // Hidden views are skipped together with all their children. EditTexts print their hint in
        // brackets rather than their content, and other TextViews print only when they hold text.
        if (!view.isShown())
            return;
        if (view instanceof EditText)
            System.out.println("  [" + ((EditText) view).getHint() + "]");
        else if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
