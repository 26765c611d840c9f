/*
 * Content-stream handler for the PDF operator s (close and stroke path). It runs h and then S with
 * the same operands through the owning processor.
 */
package app.core;

import com.tom_roush.pdfbox.contentstream.operator.Operator;
import com.tom_roush.pdfbox.contentstream.operator.OperatorProcessor;
import com.tom_roush.pdfbox.cos.COSBase;

import java.io.IOException;
import java.util.List;

public class KeywordWriter
    extends
        OperatorProcessor
{

    @Override
    public String getName()
    {
        return "s";
    }

    @Override
    public void process(Operator handler, List<COSBase> operands) throws IOException
    {
        // The order matters: the subpath is closed before it is stroked.
        context.processOperator("h", operands);
        context.processOperator("S", operands);
    }

}
