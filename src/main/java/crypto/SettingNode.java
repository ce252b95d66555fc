package crypto;

import java.util.Vector;

/**
 * Tree of named settings. Children are the Vector elements, and each node keeps named options
 * alongside its value.
 */
class SettingNode
extends Vector {
    private String name = "";
    private String value = "";
    boolean modified = false;
    Vector options = new Vector();
    Vector entries = new Vector();
    public int count = 0;

    public SettingNode(String string, String string2) {
        this.name = string;
        this.value = string2;
    }

    private SettingNode getChild(int n) {
        return (SettingNode)this.elementAt(n);
    }

    public void reset() {
        this.clear();
        this.options.clear();
        this.entries.clear();
        // Only a node named "item" loses its name on reset.
        if (this.name.equals("item")) {
            this.name = "";
        }
        this.value = "";
        this.modified = false;
    }

    /**
     * The path is "child" or "child@option". Parts after the second are ignored, and a child that
     * is not found is appended.
     */
    public final void setValue(String string, String string2) {
        String[] stringArray = Base64Codec.splitString(string, "@");
        SettingNode settingNode;
        int n = 0;
        while (true) {
            if (n >= this.size()) {
                settingNode = null;
                break;
            }
            settingNode = this.getChild(n);
            if (settingNode.name.equals(stringArray[0])) break;
            // "name[k]" addresses the k-th node counted from the first one named "name"
            if (stringArray[0].endsWith("]") && stringArray[0].indexOf("[") >= 0 && settingNode.name.equals(stringArray[0].substring(0, stringArray[0].indexOf("[")))) {
                // Example: "entry[2]" whose first node named "entry" is at index 3 selects index 5. A
                // bad number or out-of-range index throws.
                settingNode = this.getChild(Integer.parseInt(stringArray[0].substring(stringArray[0].indexOf("[") + 1, stringArray[0].length() - 1)) + n);
                break;
            }
            ++n;
        }
        if (settingNode == null) {
            settingNode = new SettingNode(stringArray[0], "");
            this.add((Object)settingNode);
        }
        if (stringArray.length > 1) {
            String string3 = stringArray[1];
            NamedParam namedParam = null;
            for (int n2 = 0; n2 < settingNode.options.size(); ++n2) {
                if (((NamedParam)settingNode.options.elementAt(n2)).getName().equals(string3)) {
                    namedParam = (NamedParam)settingNode.options.elementAt(n2);
                    break;
                }
            }
            if (namedParam == null) {
                namedParam = new NamedParam();
                settingNode.options.add(namedParam);
                namedParam.name = string3;
            }
            namedParam.value = string2;
        } else {
            settingNode.value = string2;
        }
        // Only this node is marked modified, not the child that changed.
        this.modified = true;
    }

    /**
     * The copy is shallow, so children, options and entries are shared with the original.
     */
    @Override
    public Object clone() {
        return super.clone();
    }
}
