/*
 * Holds six X.500-style name parts as strings, each defaulting to empty.
 */
package crypto;

public final class NameRecord extends AbstractCookie
{
  private String commonName = "";
  private String organization = "";
  private String organizationUnit = "";
  private String location = "";
  private String state = "";
  private String country = "";

  public NameRecord()
  {
    this.commonName = "";
    this.organization = "";
    this.organizationUnit = "";
    this.location = "";
    this.state = "";
    this.country = "";
  }

  /**
   * The argument order differs from the field order: country and location come first and state
   * comes last, so callers must pass them in this order.
   */
  public NameRecord(String country, String location, String commonName, String organization, String organizationUnit, String state)
  {
    this.commonName = commonName;
    this.organization = organization;
    this.organizationUnit = organizationUnit;
    this.location = location;
    this.state = state;
    this.country = country;
  }

  @Override
  public final Object clone()
    throws CloneNotSupportedException
  {
    return super.clone();
  }
}
