package com.selnotor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.selnotor.welcome.AppIntroduceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): the replacement server runs on 127.0.0.1 (AppTestBase), the manifest's
 * launcher activity starts as Android would start it, the first-run intro is swiped to its end and
 * its button tapped, MainActivity comes up; its texts are printed and a screenshot is saved to
 * target/start-main.png. Not a test: run it with -Dtest=AppStart.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        Activity launcher = Robolectric.buildActivity(AppIntroduceActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        ViewPager intro = (ViewPager) launcher.findViewById(R.id.viewpager);
        if (intro != null) {
            intro.setCurrentItem(intro.getAdapter().getCount() - 1, false);
            idleFor(100);
            launcher.findViewById(R.id.btn_try).performClick();
        } else {
            idleFor(1500);
        }
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitFor("the home page", () -> texts(main).contains("热门") && texts(main).size() > 8);
        idleFor(1000);
        System.out.println("=== " + main.getClass().getName() + " ===");
        for (String text : texts(main)) System.out.println(text);
        View root = main.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/start-main.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start-main.png");
    }
}
