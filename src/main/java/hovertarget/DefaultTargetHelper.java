package hovertarget;

import android.graphics.Rect;

import com.vivo.widget.hover.base.TargetHelper;
import com.vivo.widget.hover.view.TargetView;

/**
 * The target helper of hover.TargetHoverHelper: the coefficients are copied onto each target when
 * it is entered, so a move takes them from the target (the caller passes none), and the cursor is
 * in the parent's coordinates, so its offset is taken from the target's inner rect.
 */
public class DefaultTargetHelper extends TargetHelper {

    @Override
    public void targetMove(TargetView target, int dx, int dy, int x, int y, float cx, float cy) {
        super.targetMove(target, dx, dy, x, y, target.getMoveCoefficientX(), target.getMoveCoefficientY());
    }

    @Override
    protected Rect center(TargetView target) {
        return target.getInnerRect();
    }
}
