package prirelor.gmmp.theme;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Makes framework widgets by their class name ("EditText", "TextView"...) in a given context,
 * for views built in code.
 */
public class ViewFactory implements LayoutInflater.Factory {
    private Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public View onCreateView(String name, Context viewContext, AttributeSet attrs) {
        Context c = viewContext != null ? viewContext : context;
        String className = name.indexOf('.') >= 0 ? name : "android.widget." + name;
        try {
            return (View) Class.forName(className).getConstructor(Context.class, AttributeSet.class).newInstance(c, attrs);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
