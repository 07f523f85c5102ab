// Stand-in for the support library's gridlayout-v7 (android.support.v7.widget.GridLayout): that library is not
// served; this only lets SukGame's code run. It is the platform android.widget.GridLayout under the old name.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class GridLayout extends android.widget.GridLayout {

    public GridLayout(Context context) {
        super(context);
    }

    /**
     * Only android: attributes are read here, whereas the support GridLayout reads its app: ones.
     */
    public GridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
