/*
 * Builds the app's menu tree and its localized texts from an XML configuration string. getInstance
 * parses the text through getDomElement and returns a root item that holds the config version, the
 * download URL, a translation table keyed as key.language and the language codes found. The root's
 * children are the top-level entries, and each of those may hold sub-entries and an SMS text. The
 * static translation methods read from the root that EbiApplication.getMenu returns, not from the
 * item they are called on.
 */
package velrelio.ebi;

import android.util.Log;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Entries are put into Intent extras by MainActivity, so serializing one also carries its child
 * list and parent link.
 */
public class MenuItem implements Serializable {
	public static final String DEFAULT_LNG = "en";

    private ArrayList<MenuItem> m_items;

    private MenuItem m_parent;
    /**
     * Only the root built by getInstance fills this and m_languages; for other items they stay
     * null.
     */
    private Dictionary m_translate;
    private String m_smsText;
    private String m_key;
    private String m_urlConf;
    /**
     * Stays 0 without a version element; MainActivity swaps in a downloaded menu only when its
     * version is strictly greater.
     */
    private int  m_version;
    private ArrayList<String> m_languages;


    public String getUrlConf() {
        return m_urlConf;
    }

    public int getVersion() {
        return m_version;
    }

    public MenuItem getParent() {
        return m_parent;
    }

    
    public MenuItem[] getItems() {
        return  m_items.toArray(new MenuItem[m_items.size()]);
    }

    
    /**
     * Returns the list itself, which MenuItemAdapter binds directly; it is null for an item that
     * never had a child added.
     */
    public ArrayList<MenuItem> getItemsList() {
        return  m_items;
    }

    
    public String getKey() {
        return m_key;
    }

    public String getLabel() {
        return MenuItem.getTextTranslate(getKey());
    }

    
    public String getSmsText() {
        return m_smsText;
    }


    /**
     * Null and empty child lists both give false; this decides the arrow or SMS icon and whether a
     * click opens SubMenuActivity or SimsActivity.
     */
    public boolean hasSubmenu() {
        return m_items!=null && m_items.size()>0;
    }


    public MenuItem() {
        super();
    }

    
    /**
     * Creates the list lazily and does not set the child's parent; getInstance sets m_parent
     * itself for sub-items.
     */
    public void addMenuItem(MenuItem mi) {
        if (m_items == null) {
            m_items = new ArrayList<MenuItem>();
        }
        m_items.add(mi);
    }

    
    public Dictionary getTranslate() {
        return m_translate;
    }

    /**
     * Example: key "ebi_url" with locale "fr" and only de/en in the XML falls back to
     * "ebi_url.en"; if that entry is missing, the visible marker "[:ebi_url.en:]" is returned.
     */
    public static String getTextTranslate(String key) {
        MenuItem mi = EbiApplication.getMenu();
        // get current language code
        String lng = Locale.getDefault().getLanguage();
        if (mi.m_languages.indexOf(lng) < 0) {
        	// use default language code
        	lng = MenuItem.DEFAULT_LNG;
        }
        key += "."+lng;
        Object result = mi.getTranslate().get(key);
        if (result==null) {
            // don't create localized text
            result = "[:"+key+":]";
        }
        return (String)result;
    }

    /**
     * Same lookup as getTextTranslate, but an entry that is present yet empty also yields false.
     */
    static boolean isTranslateText(String key) {
        MenuItem mi = EbiApplication.getMenu();
        // get current language code
        String lng = Locale.getDefault().getLanguage();
        if (mi.m_languages.indexOf(lng) < 0) {
            // use default language code
            lng = MenuItem.DEFAULT_LNG;
        }
        key += "."+lng;
        Object result = mi.getTranslate().get(key);
        if (result!=null && ((String)result).length() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Fails when getDomElement returns null, and a non-numeric version value makes parseInt throw.
     */
    public static MenuItem getInstance(String xml) throws Exception {
        MenuItem result = new MenuItem();
        Document doc = getDomElement(xml);
        if (doc==null) {
            throw new Exception(Helper.getResourceString("err_novalid_xml"));
        }

        // extract version number
        NodeList xVersion = doc.getElementsByTagName("version");
        if (xVersion.getLength() > 0) {
            Node xVer = xVersion.item(0);
            result.m_version = Integer.parseInt(xVer.getAttributes().getNamedItem("value").getNodeValue());
        }
        // extract url for configuration file
        NodeList xConf = doc.getElementsByTagName("url-conf");
        if (xConf.getLength() > 0) {
            Node x = xConf.item(0);
            result.m_urlConf = x.getTextContent();
        }

        // parse menu info
        NodeList xMenu = doc.getElementsByTagName("menu");
        // Only the first menu element is read, and only its direct children named item, in any
        // case, become top-level entries.
        if (xMenu.getLength() > 0) {
            Node x = xMenu.item(0);
            // read top menu items
            NodeList xItems = x.getChildNodes();
            int count = xItems.getLength();
            for (int i = 0; i < count; i++) {
                Node n = xItems.item(i);
                if (n.getNodeName().equalsIgnoreCase("item")) {
                    // push menu item to result
                    MenuItem mi = new MenuItem();
                    mi.m_key = n.getAttributes().getNamedItem("key").getNodeValue();
                    result.addMenuItem(mi);
                    NodeList xSubItems = n.getChildNodes();
                    for (int j = 0; j < xSubItems.getLength(); j++) {
                        Node xSub = xSubItems.item(j);
                        if (xSub.getNodeType()==Node.TEXT_NODE) {
                            continue;
                        }
                        String nodeName = xSub.getNodeName();
                        if (nodeName.equalsIgnoreCase("sms")) {
                            // assign sms code to parent item
                            mi.m_smsText = xSub.getTextContent();
                            // Leaving the loop here means item elements after an sms element in
                            // the same entry are not read.
                            break;
                        }
                        // Only two levels are built: a sub-item is scanned just for its first sms
                        // child, never for nested items.
                        if (nodeName.equalsIgnoreCase("item")){
                            //create item for submenu node
                            MenuItem miSub = new MenuItem();
                            miSub.m_parent = mi;
                            miSub.m_key = xSub.getAttributes().getNamedItem("key").getNodeValue();
                            // add submenu item to parent
                            mi.addMenuItem(miSub);
                            // read submenu item details
                            Node xSms = xSub.getFirstChild();
                            while (xSms != null) {
                                if (xSms.getNodeName().equalsIgnoreCase("sms")) {
                                    // assign sms code to submenu item
                                    miSub.m_smsText = xSms.getTextContent();
                                    break;
                                }
                                xSms = xSms.getNextSibling();
                            }
                        }

                    }
                }
            }

        }

        // Created even without a translate section, so lookups find an empty table and return the
        // marker text.
        result.m_languages = new ArrayList<String>();
        result.m_translate = new Hashtable();
        NodeList xTran = doc.getElementsByTagName("translate");
        if (xTran.getLength() > 0) {
            NodeList xItems = xTran.item(0).getChildNodes();
            int count = xItems.getLength();
            for (int i = 0; i < count; i++) {
                Node itm = xItems.item(i);
                if (itm.getNodeName().equalsIgnoreCase("item")) {
                    String key = itm.getAttributes().getNamedItem("key").getNodeValue();
                    NodeList xLng = itm.getChildNodes();
                    for (int j = 0; j < xLng.getLength(); j++) {
                        Node lng = xLng.item(j);
                        if (lng.getNodeType()==Node.TEXT_NODE) {
                            continue;
                        }
                        // The child's tag name is the language code: <de>Hallo</de> under key
                        // greet stores "greet.de" and records "de" once.
                        String code = lng.getNodeName();
                        String value = lng.getTextContent();
                        result.m_translate.put(key+"."+code, value);
                        if (result.m_languages.indexOf(code) < 0) {
                            result.m_languages.add(code);
                        }
                    }
                }

            }
        }

        // parse sims info
        NodeList xSims = doc.getElementsByTagName("sims");
        // Sims are handed to SimItem only for exactly one sims element, during parsing, before any
        // caller decides whether to keep the returned menu.
        if (xSims.getLength()==1) {
        	ArrayList<SimItem> sims = SimItem.createFromXml(xSims.item(0));
        	SimItem.addSims(sims);
        }
        return result;
    }

    
    /**
     * Logs the error and returns null instead of throwing when the parser cannot be built or the
     * text does not parse.
     */
    public static Document getDomElement(String xml){
        Document doc = null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // refuse external entities where the parser supports it
        try {
            // A parser that lacks this feature throws, and the exception is ignored so parsing
            // still goes ahead.
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        } catch (ParserConfigurationException e) {
            // feature not supported by this parser
        }
        try {
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            // feature not supported by this parser
        }
        try {

            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(xml));
            doc = db.parse(is);
        } catch (ParserConfigurationException e) {
            Log.e("Error: ", e.getMessage());
        } catch (SAXException e) {
            Log.e("Error: ", e.getMessage());
        } catch (IOException e) {
            Log.e("Error: ", e.getMessage());
        }
        // return DOM
        return doc;
    }
}
