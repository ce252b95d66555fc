/*
 * Holds a configuration entry's key, name, description and default value as public strings. The
 * constructors build an empty entry, a field-by-field copy, an entry from one value that serves as
 * both key and default, or an entry from all four parts.
 */
package crypto;

final class ConfigEntry {
  public String key;
  public String name;
  public String description;

  public String defaultValue;
  public ConfigEntry() {
    key = "";
    name = "";
    description = "";
    defaultValue = "";
  }


  public ConfigEntry(  ConfigEntry copy) {
    key = copy.key;
    name = copy.name;
    description = copy.description;
    defaultValue = copy.defaultValue;
  }

  public ConfigEntry(  String value) {
    key = value;
    name = "";
    description = "";
    defaultValue = value;
  }

  public ConfigEntry(String name,String key,String description,String defaultValue) {
    this.key = key;
    this.name = name;
    this.description = description;
    this.defaultValue = defaultValue;
  }



}
