package com.drataza.xml;

import java.io.PrintWriter;

import org.apache.commons.text.StringEscapeUtils;

public class XmlUtil {

    public static void appendTagWithValue(String value, String tag, StringBuffer sb) {
        // Null or empty values produce no element at all, not an empty tag.
        if ( value != null && value.length() > 0 ) {
        	sb.append("<");
        	sb.append(tag);
        	sb.append(">");
        	xmlEncodeAndAppend(value,sb);
        	sb.append("</");
        	sb.append(tag);
        	sb.append(">");
        }
    }
    
    public static void appendTagWithValue(String value, String tag, PrintWriter out) {
        if ( value != null && value.length() > 0 ) {
        	out.print("<");
        	out.print(tag);
        	out.print(">");
        	xmlEncodeAndAppend(value,out);
        	out.print("</");
        	out.print(tag);
        	out.print(">");
        }
    }
    
    public static void openTag(String tag, StringBuffer sb) {
    	sb.append("<");
    	sb.append(tag);
    	sb.append(">");
    }
    
    public static void openTag(String tag, PrintWriter out) {
    	out.print("<");
    	out.print(tag);
    	out.print(">");
    }
    
    public static void closeTag(String tag, StringBuffer sb) {
    	sb.append("</");
    	sb.append(tag);
    	sb.append(">");
    }
    
    public static void closeTag(String tag, PrintWriter out) {
    	out.print("</");
    	out.print(tag);
    	out.print(">");
    }


    /**
     * Encode and append the output to the provided string buffer.
     * @param s		The string to encode and append
     * @param sb	The string buffer to which to append the data once encoded
     */
    protected static void xmlEncodeAndAppend( String s, StringBuffer sb ) {
    	xmlEncodeAndAppend(s,sb,true);
    }
    
    /**
     * @param s		The string to encode and append
     * @param out	The PrintWriter to use to append the data
     */
    protected static void xmlEncodeAndAppend( String s, PrintWriter out ) {
        xmlEncodeAndAppend(s,out,true);
    }
    
    /**
     * Assume an attribute/value pair. Output the attribute and the escaped value, followed by a space.
     * @param attr	The attribute name
     * @param s		The value to encode
     * @return	A string holding the attribute=value pair, or "" if the value is null
     */
    public static String xmlEncodeAttribute( String attr, String s ) {
        // A null value drops the attribute completely, name included.
        if ( s == null ) return "";
        // guess the length - x2 and add the quotes
        StringBuffer sb = new StringBuffer(2*s.length());
        sb.append(attr);
        sb.append("=\"");
        xmlEncodeAndAppend(s,sb,true);
        sb.append("\" ");
        return sb.toString();
    }
    
    
    /**
     * Return the XML-escaped form of the string
     * @param s		The string to encode
     * @return the string escaped for XML
     */
    public static String xmlEncode( String s ) {
    	if ( s == null ) return null;
    	int length = s.length();
    	if ( length == 0 ) return s;
    	// guess the length - x2
    	StringBuffer sb = new StringBuffer(2*length);
        xmlEncodeAndAppend(s,sb,true);
        return sb.toString();
    }
    
    /**
     * @param s		The string to encode and append
     * @param sb	The string buffer to which to append the data once encoded
     * @param doUnicode	not used
     */
    private static void xmlEncodeAndAppend( String s, StringBuffer sb, boolean doUnicode ) {
    	// Unlike the PrintWriter overload, this does not guard against null, and escapeXml10
    	// returns null for it.
    	sb.append(StringEscapeUtils.escapeXml10(s));
    }
    
    /**
     * Encode the string and append to the given PrintWriter
     * @param s		The string to encode and append
     * @param out	The PrintWriter to use to append the data
     * @param doUnicode	not used
     */
    private static void xmlEncodeAndAppend( String s, PrintWriter out, boolean doUnicode ) {
    	if ( s == null ) return;
    	// escapeXml10 drops characters that XML 1.0 does not allow, so the output may be shorter
    	// than the input.
    	out.append(StringEscapeUtils.escapeXml10(s));
    }

    /**
     * This method scans a string looking for 'out of range' characters (greater 
     * than 127 in value) and replaces them with the xml entities &amp;#ddd; (decimal 
     * representation) in the returned string. A soft hyphen (173) becomes a plain '-'.
     * @param s	The string to convert to UNICODE friendly (all is fine within 127, others are not)
     * @return	The UNICODE xml expressible string
     */
    public static String doUnicode( String s ) {
    	if ( s == null ) return s;
        StringBuffer sb = new StringBuffer(s.length());
        int length = s.length();
        for ( int i = 0; i<length; ++i ){
            char c = s.charAt(i);
            // The value is a UTF-16 code unit, so a character outside the BMP becomes two &#...;
            // entities, one for each surrogate.
            int j = (int)c;
            if ( j < 128 ) {
            	// normal character
            	sb.append(c);
            }
            else if ( j == 173 ) { 
            	// discretionary hyphen, use a - instead
            	sb.append("-");
            }
            else {
            	// other characters use the numeric &#ddd; style
            	sb.append("&#");
            	sb.append(j);
            	sb.append(';');
            }
        }
        return sb.toString();
    }
}
