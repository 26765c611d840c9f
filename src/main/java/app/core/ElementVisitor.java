/*
 * Visitor over PDFBox COS object types. It has one visit overload per type, each returning an
 * arbitrary result and allowed to throw IOException. Which overload runs is chosen by the static
 * type of the argument at the call site.
 */
package app.core;

import com.tom_roush.pdfbox.cos.*;

import java.io.IOException;

public interface ElementVisitor {


    public abstract Object visit(COSNull sample) throws IOException;

    public abstract Object visit(COSInteger sample) throws IOException;


    public abstract Object visit(COSArray sample) throws IOException;


    public abstract Object visit(COSName sample) throws IOException;


    public abstract Object visit(COSDictionary sample) throws IOException;


    public abstract Object visit(COSDocument sample) throws IOException;


    public abstract Object visit(COSBoolean sample) throws IOException;


    public abstract Object visit(COSFloat sample) throws IOException;


    public abstract Object visit(COSStream sample) throws IOException;


    public abstract Object visit(COSString sample) throws IOException;
}
