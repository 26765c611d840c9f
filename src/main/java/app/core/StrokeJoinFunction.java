package app.core;

import android.graphics.Paint;

import com.tom_roush.pdfbox.contentstream.operator.Operator;
import com.tom_roush.pdfbox.contentstream.operator.OperatorProcessor;
import com.tom_roush.pdfbox.cos.COSBase;
import com.tom_roush.pdfbox.cos.COSNumber;

import java.io.IOException;
import java.util.List;

/**
 * This graphic function indicates how two line segments are joined together.
 */
public class StrokeJoinFunction extends OperatorProcessor {

    @Override
    public String getName() {
        return "j";
    }

    @Override
    public void process(Operator operator, List<COSBase> params) throws IOException {

        // params must hold a COSNumber first; an empty list or another type throws.
        final COSNumber styleValue = (COSNumber) params.get(0);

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
