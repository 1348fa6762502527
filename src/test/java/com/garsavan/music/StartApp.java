package com.garsavan.music;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start here: MainActivity under Robolectric against the stand-in site, printing the rows
 * of its list. Run with mvn -q test-compile exec:exec@start.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void show() {
        App.start();
        System.out.println("Site: " + App.SITE.base() + "\nList: " + MainActivity.ssilka);
        for (String row : App.rows()) System.out.println("  " + row);
        App.SITE.stop();
    }
}
