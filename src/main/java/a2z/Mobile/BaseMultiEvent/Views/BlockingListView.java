package a2z.Mobile.BaseMultiEvent.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView whose child layout can be held back, so that rows inserted at the top do not move the
 * list before the scroll position is restored.
 */
public class BlockingListView extends ListView {

    private boolean mBlockLayoutChildren = false;

    public BlockingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBlockLayoutChildren(boolean block) {
        mBlockLayoutChildren = block;
    }

    @Override
    protected void layoutChildren() {
        if (!mBlockLayoutChildren) {
            super.layoutChildren();
        }
    }
}
