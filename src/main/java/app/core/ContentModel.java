/*
 * Describes a content particle with a type code and minimum and maximum occurrence bounds, where a
 * maxOccurs of -1 means unbounded. For type 3, the occurrence queries multiply these bounds by
 * those of the nested ModelGroup. toString builds the text form once, with an occurrence suffix,
 * and caches it.
 */
package app.core;

public class ContentModel implements ContentSpecNode {
    // 类型 0 为空内容；类型 3 时 content 是 ModelGroup
    public short type = 0;
    public ContentTerm content = null;
    public int minOccurs = 1;
    public int maxOccurs = 1;
    public ObjectList particle = null;
    /**
     * Set by the first toString and never cleared, so fields changed afterwards do not show in the
     * text.
     */
    public String cachedString = null;

    /**
     * Uses the lower bound only; for type 3, a group counting 2 with minOccurs 3 gives 6.
     */
    public int countOccurrences() {
        if (this.type == 0)
            return 0;
        if (this.type == 3)
            return ((ModelGroup) content).countOccurrences() * minOccurs;
        return minOccurs;
    }

    public String getName() {
        return null;
    }

    public String getNamespace() {
        return null;
    }

    /**
     * Reports 8 for every instance, whatever the type field holds.
     */
    public short getType() {
        return 8;
    }

    @Override
    public ContentTerm getContent() {
        return content;
    }

    /**
     * 把内容的字符串形式追加到 buffer。
     *
     * @param buffer
     */
    public void appendTo(StringBuffer buffer) {
        // Type codes outside 0 to 3 append nothing.
        switch (this.type) {
            case 0:
                buffer.append("EMPTY");
                break;
            case 1:
                buffer.append(content.toString());
                break;
            case 2:
                buffer.append('(');
                buffer.append(content.toString());
                buffer.append(')');
                break;
            case 3:
                buffer.append(content.toString());
                break;
        }
    }

    /**
     * 构建的模型的字符串表示。
     *
     * @return 字符串表示形式的内容模型。
     */
    @Override
    public String toString() {
        if (cachedString == null) {
            StringBuffer buffer = new StringBuffer();
            appendTo(buffer);
            // The suffix is skipped for the bounds {1,1} and {0,0}. minOccurs 0 with maxOccurs -1
            // gives {0-UNBOUNDED}, and 2 with 2 gives {2}.
            if ((this.minOccurs != 0 || this.maxOccurs != 0) &&
                    (this.minOccurs != 1 || this.maxOccurs != 1)) {
                buffer.append('{');
                buffer.append(this.minOccurs);
                if (this.maxOccurs == -1)
                    buffer.append("-UNBOUNDED");
                else if (this.minOccurs != this.maxOccurs) {
                    buffer.append('-');
                    buffer.append(this.maxOccurs);
                }
                buffer.append('}');
            }
            cachedString = buffer.toString();
        }
        return cachedString;
    }

    public boolean isEmptyOccurrence() {
        return countOccurrences() == 0;
    }

    public boolean isUnbounded() {
        return maxOccurs == -1;
    }

    public boolean isEmptiable() {
        if (this.type == 0)
            return true;
        if (this.type == 1 ||
                this.type == 2)
            return false;
        // Any type other than 0, 1 or 2 is treated as a group, so its content must be a
        // ModelGroup.
        return ((ModelGroup) content).isEmptiable();
    }

    /**
     * @return 返回的这个模型的允许的最大的发生次数。
     */
    public int maxOccurrences() {
        if (this.type == 0)
            return 0;
        if (this.type == 3) {
            int count = ((ModelGroup) content).maxOccurrences();
            if (count == -1)
                return -1;
            // A group count of 0 stays 0 even when unbounded, since 0 times -1 is 0; a count of 2
            // with maxOccurs 3 gives 6.
            if (count != 0 && this.maxOccurs == -1)
                return -1;
            return count * this.maxOccurs;
        }
        return this.maxOccurs;
    }
}
