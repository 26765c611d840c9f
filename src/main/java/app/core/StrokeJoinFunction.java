package app.core;

import android.graphics.Paint;

import java.io.IOException;
import java.util.List;

/**
 * This graphic function indicates how two line segments are joined together.
 */
public class StrokeJoinFunction extends OperatorHandler {

    @Override
    public String getName() {
        return "j";
    }

    @Override
    public void applyStrokeJoin(ContentOperator operator, List<BaseValue> params) throws IOException {

        // params must hold a NumberValue first; an empty list or another type throws.
        final NumberValue styleValue = (NumberValue) params.get(0);

        int style = styleValue.intValue();
        Paint.Join join;

        // 0 is miter, 1 round, 2 bevel; any other number sets a null join.
        switch (style) {
            case 0:
                join = Paint.Join.MITER;
                break;

            case 1:
                join = Paint.Join.ROUND;
                break;

            case 2:
                join = Paint.Join.BEVEL;
                break;

            default:
                join = null;
        }

        context.getGraphicsState().setLineJoin(join);
    }
}
