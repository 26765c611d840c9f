/*
 * Parses a DER TBSCertificate sequence into public fields in this order: optional version, serial
 * number, signature algorithm, issuer, validity start and end, subject, public key info, then
 * optional tagged fields. getInstance is the entry point and accepts three kinds of input: an
 * existing template, anything ASN1Sequence.getInstance accepts, or null. The constructor reads
 * fields by position, with an offset that absorbs a missing version tag. toASN1Primitive hands
 * back the sequence as parsed.
 */
package app.core;

/**
 * <pre>
 * TBSCertificate ::= Sequence {
 *           version          [ 0 ]  Version DEFAULT v1,
 *           serialNumber            CertificateSerialNumber,
 *           signature               AlgorithmIdentifier,
 *           issuer                  Name,
 *           validity                Validity,
 *           subject                 Name
 * ...
 * </pre>
 */
public class CertificateTemplate
        extends ASN1Object
        implements X509Identifiers, PkcsIdentifiers {
    public ASN1Sequence sequence;
    /**
     * Version ::= INTEGER {v1(0), v2(1), v3(2)}
     */
    public ASN1Integer version;
    public ASN1Integer serialNumber;
    public AlgorithmIdentifier signature;
    public CertificateName issuer;
    public CertificateTime validityStart;
    public CertificateTime validityEnd;
    public CertificateName subject;
    public SubjectPublicKeyInfo publicKeyInfo;
    public CertificateExtensions extensionFlags;
    public BitStringObject extensionList;
    public BitStringObject extensionAltList;

    public CertificateTemplate(ASN1Sequence seq) {
        this.sequence = seq;

        // 判断是否有版本号，没有的话就为0
        int offset = 0;
        // When element 0 is a tagged object, it is the explicit [0] version. Otherwise version
        // defaults to 0 (v1) and offset becomes -1, shifting every later index down by one.
        // Without a version, the serial number is at index 0 and the public key info at 5; with
        // one, they are at 1 and 6.
        if (seq.getObjectAt(0) instanceof DERTaggedObject) {
            this.version = ASN1Integer.getInstance((ASN1TaggedObject) seq.getObjectAt(0), true);
        } else {
            offset = -1;
            this.version = new ASN1Integer(0L);
        }

        this.serialNumber = ASN1Integer.getInstance(seq.getObjectAt(offset + 1));
        this.signature = AlgorithmIdentifier.getInstance(seq.getObjectAt(offset + 2));
        this.issuer = CertificateName.getInstance(seq.getObjectAt(offset + 3));

        // The validity element is itself a sequence whose element 0 is the start time and element
        // 1 the end time.
        ASN1Sequence dates = (ASN1Sequence) seq.getObjectAt(offset + 4);
        this.validityStart = CertificateTime.getInstance((Object) dates.getObjectAt(0));
        this.validityEnd = CertificateTime.getInstance((Object) dates.getObjectAt(1));

        this.subject = CertificateName.getInstance(seq.getObjectAt(offset + 5));

        int seqControl = offset + 6;
        this.publicKeyInfo = SubjectPublicKeyInfo.getInstance(seq.getObjectAt(seqControl));

        // optional tagged fields after the public key info
        for (int cursor = seq.size() - seqControl - 1; cursor > 0; cursor--) {
            DERTaggedObject extObj = (DERTaggedObject) seq.getObjectAt(seqControl + cursor);

            switch (extObj.getTagNo()) {
                case 1:
                    this.extensionAltList = BitStringObject.getInstance(extObj, false);
                    break;
                case 2:
                    this.extensionList = BitStringObject.getInstance(extObj, false);
                    break;
                case 3:
                    this.extensionFlags = CertificateExtensions.getInstance(extObj);
                    break;
            }
        }
    }

    public CertificateName getIssuer() {
        return issuer;
    }

    public ASN1Integer getVersion() {
        return version;
    }

    /**
     * Returns the argument unchanged if it is already a template and null for null; anything else
     * is parsed as a sequence.
     */
    public static CertificateTemplate getInstance(Object obj) {
        if (obj instanceof CertificateTemplate) {
            return (CertificateTemplate) obj;
        } else if (obj != null) {
            return new CertificateTemplate(ASN1Sequence.getInstance(obj));
        }

        return null;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        // Returns the input sequence itself, so changing the public fields does not alter the
        // encoding.
        return sequence;
    }

    public SubjectPublicKeyInfo getPublicKeyInfo() {
        return publicKeyInfo;
    }
}
