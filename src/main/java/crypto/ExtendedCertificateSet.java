/*
 * Encodes a DER SET (tag 49) of certificate choices and writes its elements in stored order inside
 * one nested encoding; createStage makes each new element a CertificateChoice.
 */
package crypto;

final class ExtendedCertificateSet extends StageChain{
  public ExtendedCertificateSet(){
    tag=49;
  }

  @Override
  public final void encodeValue(DerStream destination){
    DerStream stream2=new DerStream();
    for(int i=0;i<stages.size();i++){
      if((stages.get(i) instanceof AsnValue)){
        ((CertificateChoice)stages.get(i)).encodeValue(stream2);
      }
      else{
        // Any element that is not an AsnValue stops encoding with error 222.
        throw(new CryptoException(222,"Type validation error in ExtendedCertificatesAndCertificates."));
      }
    }
    stream2.tagNumber = tag;
    destination.writeEncoded(stream2.toEncoded());
  }

  @Override
  protected final AsnValue createStage(){
    return new CertificateChoice();
  }
}
