package activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The activities' base: after creation it gives subclasses the hook applyTheme() to apply their
 * window appearance, and it hears changes of the system bars' visibility.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnSystemUiVisibilityChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTheme();
    }

    /** Applies the window appearance after creation; nothing by default. */
    public void applyTheme() {
    }

    /** The system bars were shown or hidden; nothing by default. */
    @Override
    public void onSystemUiVisibilityChange(int visibility) {
    }
}
