package bellavia.com.tvcancaonova;

import bellavia.com.tvcancaonova.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): the app started as a phone starts it, under Robolectric, with
 * the API stand-in beside it; prints the screen reached. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        App.prepare();
        MainActivity main = App.launch();
        App.waitFor("the live stream", () -> main.findViewById(R.id.controlYoutube).isShown());
        System.out.println("Screen reached: " + main.getClass().getSimpleName() + " \"" + App.title(main) + "\"");
    }
}
