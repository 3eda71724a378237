package com.soltavex.nlpi;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTestBase {

    @Test
    public void homeCountersComeFromTheServer() {
        MainActivity a = startMain();
        TextView total = a.findViewById(R.id.activity_main_total_people);
        assertTrue(waitFor(() -> total.getText().toString().matches(".*\\d+.*"), 5000));
        System.out.println("HOME: " + total.getText());
    }

    @Test
    public void login() {
        MainActivity a = startMain();
        loginAs(a, "reader01", "Passw0rd!");
    }
}
