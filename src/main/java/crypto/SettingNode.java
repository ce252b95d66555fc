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
    public final void setValue(String path, String value) {
        String[] parts = Base64Codec.splitString(path, "@");
        SettingNode node;
        int index = 0;
        while (true) {
            if (index >= this.size()) {
                node = null;
                break;
            }
            node = this.getChild(index);
            if (node.name.equals(parts[0])) break;
            // "name[k]" addresses the k-th node counted from the first one named "name"
            if (parts[0].endsWith("]") && parts[0].indexOf("[") >= 0 && node.name.equals(parts[0].substring(0, parts[0].indexOf("[")))) {
                // Example: "entry[2]" whose first node named "entry" is at index 3 selects index 5. A
                // bad number or out-of-range index throws.
                node = this.getChild(Integer.parseInt(parts[0].substring(parts[0].indexOf("[") + 1, parts[0].length() - 1)) + index);
                break;
            }
            ++index;
        }
        if (node == null) {
            node = new SettingNode(parts[0], "");
            this.add(node);
        }
        if (parts.length > 1) {
            String optionName = parts[1];
            NamedParam namedParam = null;
            for (int optionIndex = 0; optionIndex < node.options.size(); ++optionIndex) {
                if (((NamedParam)node.options.elementAt(optionIndex)).getName().equals(optionName)) {
                    namedParam = (NamedParam)node.options.elementAt(optionIndex);
                    break;
                }
            }
            if (namedParam == null) {
                namedParam = new NamedParam();
                node.options.add(namedParam);
                namedParam.name = optionName;
            }
            namedParam.value = value;
        } else {
            node.value = value;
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
