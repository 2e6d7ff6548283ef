package com.drataza.xml;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
A tree of named nodes, each with an optional value, optional attributes and sub-Directories.
It can be built from XML or JSON and written out as XML.
 */
public class Directory implements Serializable {
    private static final long serialVersionUID = 4729384597305792698L;
    /** name of this directory */
    private String __name;
    /** value at this location */
    private String __value;
    /** attributes at this location */
    private HashMap<String,String> __attributes;
    /** the files in this directory */
    private ArrayList<Directory> __dirs;
    /** the parent directory */
    private Directory __parent;

	/**
	 * This buffer collects text only while the parser is inside this element. It is null at all
	 * other times.
	 */
	protected StringBuilder __currentString;
    
    
    public Directory() {
    	// A Directory built with no name is called "top".
    	this("top");
    }
    
    
    /**
     * Create an empty directory with the given name
     * @param name name of this directory
     */
    public Directory(String name) {
        __name = name;
        __parent = null;
        __dirs = new ArrayList<Directory>();
    }
    
    
    /**
     * Set the parent of this Directory
     * @param dir new parent directory
     */
    public void setParent(Directory dir) {
    	__parent = dir;
    }
    
    /**
     * Return the parent of this Directory
     * @return the parent directory
     */
    public Directory getParent() {
    	return __parent;
    }

    
    /**
     * Set the name of a directory, useful after creating the object.
     * @param name new name of this directory
     */
    public Directory setName(String name) {
    	__name = name;
    	return this;
    }

    /**
     * Return the number of sub-files in this directory
     * @return the number of elements in this Directory
     */
    public int getSize() { return __dirs.size(); }
    
    /**
     * Return the indicated Directory
     * @param index the index of the file to return
     * @return the file in the position requested
     */
    public Directory getDirectory(int index) {
        // Throws IndexOutOfBoundsException when the index is outside 0..getSize()-1.
        return __dirs.get(index);
    }
    
    
    /**
     * Return the sub-Directory as described by the label path.
     *
     * @param path path in the directory tree, with elements separated by slashes
     * @return The Directory, or null if not found.
     */
    public Directory getDirectory(String path) {
    	return getDirectory(path,false);
    }

    
    /**
     * Return the sub-Directory as described by the label path. Create the item (and necessary sub-elements) if requested.
     *
     * @param path path in the directory tree, with elements separated by slashes
     * @param create flag indicating if node should be created if needed
     * @return The Directory, or null if not found.
     */
    public Directory getDirectory(String path, boolean create) {
    	Directory dir = this;
    	// A null or blank path resolves to this node itself, so getValue("") reads this node's own
    	// value.
    	if ( path == null || path.trim().length() == 0 ) {
    		return dir;
    	}
    	// Decode path
		String st[] = path.split("/");
		// Empty segments such as those from "a//b" are matched literally against child names, so
		// they usually find nothing.
		for (int i=0; i< st.length; ++i) {
			boolean found = false;
			// look at dir elements;
			String pathElement = st[i];
			Iterator<Directory> it = dir.iterator();
			while ( it.hasNext() ) {
				Directory check = it.next();
				// When several children share a name, the first one wins. For example "item" picks
				// the first of several item children.
				if ( pathElement.equals(check.getName()) ) {
					dir = check;
					found = true;
					break;
				}
			}
			if ( ! found ) {
				if ( create ) {
					// Only the missing segments are created, and each one is appended after any
					// existing siblings.
					dir = dir.addDirectory(pathElement);
				} else {
					return null;
				}
			}
		}
		return dir;
    }

    
    /**
     * Return the value at the given location in the tree.
     * @param path		The path to the value to return
     * @return	The value or null if the item is not found.
     */
    public String getValue( String path ) {
    	return getValue(path,null);
    }
    
    
    /**
     * Return the value at the given location in the tree.
     * @param path		The path to the value to return
     * @param def	default value if value not found
     * @return	The value or the default if the item or its value is not found.
     */
    public String getValue( String path, String def ) {
    	Directory dir = getDirectory(path);
    	if ( dir == null || dir.getValue() == null ) {
    		return def;
    	}
    	return dir.getValue();
    }

   
    /**
     * Set the value at the given location in the tree, creating the path if needed.
     * @param path		The path to the value to set
     * @param value	the new value
     */
    public void setValue( String path, String value ) {
    	// With create set, this lookup never returns null, so the null check is only defensive.
    	Directory dir = getDirectory(path, true);
    	if ( dir != null ) {
    		dir.setValue(value);
    	}
    }
    
    
    
    /**
    Return the name of this directory file
    @return the name of this entry
     */
    public String getName() { return __name; }

    /**
     * @param value	The value to use to replace the current one
     */
    public void setValue( String value ) {
        setValue(value, true);
	}
    
    /**
     * @param value	The value to use to replace the current one
     * @param trim	flag controlling whether the new value should be trimmed of spaces at the head/tail or not
     */
    public void setValue( String value , boolean trim) {
        // A null value is stored as-is. The trim is skipped for it.
        this.__value = value;
        if ( this.__value != null && trim ) {
            this.__value = __value.trim();
        }
	}
    
    /**
     * @return value at this node
     */
    public String getValue() {
        return this.__value;
    }

    /**
     * Determine if there are any attributes
     * @return TRUE if at least one attribute is attached, FALSE if none
     */
    public boolean hasAttributes() {
    	if ( __attributes == null ) {
    		return false;
    	}
    	return __attributes.size() > 0;
    }

    /**
     * Return the attribute value
     * @param key	The attribute value returned
     * @return attribute value, or NULL if either the key is not found or no attributes exist
     */
    public String getAttribute( String key ) {
    	if ( __attributes == null ) {
    		return null;
    	}
    	return __attributes.get(key);
    }
    
    /**
     * Add an attribute to the node element
     * @param name		Attribute name
     * @param value		Attribute value
     */
    public void addAttribute( String name, String value ) {
    	if ( __attributes == null ) {
    		// Attributes are kept in a HashMap, so dumpXml writes them in no fixed order.
    		__attributes = new HashMap<String,String>(11);
    	}
    	__attributes.put(name, value );
    }
    
    /**
     * Return an iterator over all attribute names for this node
     * @return attribute name iterator (or null if no attributes configured)
     */
    public Iterator<String> getAttributes() {
    	if ( __attributes == null ) {
    		// Callers must check hasAttributes() first, because this returns null rather than an
    		// empty iterator.
    		return null;
    	}
    	return __attributes.keySet().iterator();
    }

    /**
     * Return whether there are any sub-elements of this directory or not
     * @return true if there are sub-dirs
     */
    public boolean hasDirectories() {
        return __dirs.size() > 0;
    }

    /**
     * Add a sub-Directory to this one
     * @param name	The name of the new Directory
     * @return the DIrectory that was just created (it will have been added to this one) 
     */
    public Directory addDirectory( String name ) {
        Directory dir = new Directory(name);
        this.addDirectory(dir);
        return dir;
    }
    
    /**
     * Add a sub-Directory to this one
     * @param dir the new Directory to add
     */
    public void addDirectory( Directory dir ) {
        // A Directory that already has a parent is not removed from it; only the back-link is
        // overwritten.
        this.__dirs.add(dir);
        dir.setParent(this);
    }
    
    /**
     * Remove the directory entry at this index. Mainly useful if iterating over
     * directories.
     * @param rank	index of the Directory to remove
     */
    public void removeDirectory( int rank ) {
    	// The removed child keeps its parent reference.
    	__dirs.remove(rank);
    }

    
    public static Directory getFromXml( File filename ) throws Exception {
    	return getFromXml(filename,false);
    }
    
    /**
     * Read a Directory structure from an XML file
     * @param filename	the file to read
     * @param validating	<b>True</b> if the data should be validated
     * @return The Directory object formed from the data read
     * @throws Exception	IOException or SAXParseException if badly formed or invalid data.
     */
    public static Directory getFromXml( File filename, boolean validating ) throws Exception {
       // The stream is closed even if parsing throws.
       try (FileInputStream is = new FileInputStream(filename); ) {
        	return getFromXml(is,validating);
       }
    }
    
    public static Directory getFromXml( String uri ) throws Exception {
    	return getFromXml(uri,false);
    }
    
    
    /**
     * Read a Directory structure from the XML at the given URI
     * @param uri	location of the XML data
     * @param validating	<b>True</b> if the data should be validated
     * @return The Directory object formed from the data read
     * @throws Exception	IOException or SAXParseException if badly formed or invalid data.
     */
    public static Directory getFromXml( String uri, boolean validating ) throws Exception {
		Directory.Handler handler = new Directory.Handler();
        SAXParser saxParser = newParser(validating);
        // let the parser read the file
        saxParser.parse(uri, handler);
        // now return directory from this file
        return handler.getDirectory();
    }
    

    
    /**
     * Get a Directory structure from an XML stream
     * @param in  InputStream from which to read the XML data
     * @return The Directory object formed from the data read
     * @throws Exception	IOException or SAXParseException if badly formed or invalid data.
     */
    public static Directory getFromXml( InputStream in ) throws Exception  {
    	return getFromXml(in,false);
    }
    
    
    /**
     * Get a Directory structure from an XML stream
     * @param in  InputStream from which to read the XML data
     * @param validating	<b>True</b> if the data should be validated
     * @return The Directory object formed from the data read
     * @throws Exception	IOException or SAXParseException if badly formed or invalid data.
     */
    public static Directory getFromXml( InputStream in, boolean validating ) throws Exception  {
		Directory.Handler handler = new Directory.Handler();
        SAXParser saxParser = newParser(validating);
        // let the parser read the file
        saxParser.parse(in, handler);
        // now return directory from this file
        return handler.getDirectory();
    }
    
    
    /**
     * Get a Directory structure from XML text already held as characters, so the encoding named
     * in its declaration plays no part.
     * @param in  Reader from which to read the XML data
     * @return The Directory object formed from the data read
     * @throws Exception	IOException or SAXParseException if badly formed data.
     */
    public static Directory getFromXml( Reader in ) throws Exception  {
		Directory.Handler handler = new Directory.Handler();
        SAXParser saxParser = newParser(false);
        saxParser.parse(new InputSource(in), handler);
        return handler.getDirectory();
    }
    
    
    /**
     * The parser every getFromXml uses. External entities and, unless validating, the external
     * DTD are not loaded, so the document cannot pull content in from outside.
     */
    private static SAXParser newParser( boolean validating ) throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        factory.setValidating(validating);
        return factory.newSAXParser();
    }
    
    
    
	/**
	 * Inner class to implement a stack of Directory objects on a LinkedList. push, pop
	 * and peek work at the tail of the list, and pop and peek return null when it is empty.
	 *
	 */
	private static class DirectoryStack extends LinkedList<Directory> {
		private static final long serialVersionUID = 4307182602752051473L;

		public DirectoryStack() {
			super();
		}

		@Override
		public void push( Directory dir ) {
			addLast(dir);
		}
		
		@Override
		public Directory pop() {
			if ( this.size() == 0 ) {
				return null;
			}
			return removeLast();
		}
		
		@Override
		public Directory peek() {
			if ( this.size() == 0 ) {
				return null;
			}
			return getLast();
		}
	}


	
    /**
     * Helper Handler instance used to parse the input, and to produce
     * the Directory object.
     *
     */
    private static class Handler extends DefaultHandler {
        private DirectoryStack __stack;
        private Directory __root;
        /** A cache of StringBuilder objects, reused across elements within one parse. */
        private LinkedList<StringBuilder> __sbs;
        
        public Handler() {
            __stack = new DirectoryStack();
            __sbs = new LinkedList<StringBuilder>(); 
        }
        
        /**
         * Return the StringBuilder to use for string work within this XML load.
         * @return StringBuilder for this string work
         */
        private StringBuilder getStringBuilder() {
        	if ( __sbs.size() == 0 ) {
        		return new StringBuilder(499);
        	}
        	return __sbs.removeLast();
        }
        
        /**
         * Release the string builder back into the pool and set up for reuse.
         * @param sb that string buffer to release. It is cleared before re-use.
         */
        private void releaseStringbuilder(StringBuilder sb) {
        	sb.setLength(0);
        	__sbs.addLast(sb);
        }
        
        /**
         * @return the root directory
         */
        public Directory getDirectory() {
            return __root;
        }

        /**
         * Start document - not used
         * @see: org.xml.sax.DocumentHandler
         */
        @Override
        public void startDocument() throws SAXException {
        }

        /**
         * End document - not used
         */
        @Override
        public void endDocument() throws SAXException {
        }
        
        /**
         * Start a new document element, add to the parent and set up for the value.
         * @param namespaceURI
         * @param sName
         * @param qName
         * @param attrs
         */
        @Override
        public void startElement( String namespaceURI, String sName, String qName, Attributes attrs) 
        						throws SAXException {
            // get a parent
            Directory dir = new Directory(qName);
            Directory parent = __stack.peek();
            if ( parent != null) {
                parent.addDirectory(dir);
            }
            __stack.push(dir);
            // record any attributes
            if ( attrs != null ) {
            	for ( int i=0; i<attrs.getLength(); ++i ) {
            		dir.addAttribute(attrs.getQName(i),attrs.getValue(i));
            	}
            }
        }
        
        /**
         * End the current node. This may be a leaf node with a string, a leaf node without a 
         * string, or a node with only Directory children.
         * @param namespaceURI
         * @param sName
         * @param qName
         * @throws SAXException
         */
		@Override
		public void endElement(String namespaceURI, String sName, String qName)
				throws SAXException {
			// Every end tag pops the stack, so after the outermost element closes, __root holds
			// the document root.
			__root = __stack.pop();
			// and assign the value if there is one.
			if ( __root.__currentString != null && __root.__currentString.length() != 0 ) {
				// The text is stored untrimmed, so whitespace inside the element is kept.
				__root.setValue(__root.__currentString.toString(),false);
				// and return the buffer back to the cache
				releaseStringbuilder(__root.__currentString);
				__root.__currentString = null;
			} 
		}
		
		/**
		 * Add characters to the StringBuilder attached to the current __root directory.
		 * The text is stored as read; it is not encoded here.
		 */
		@Override
		public void characters(char[] buf, int offset, int len) throws SAXException {
			// SAX may split one text run across several calls, so the pieces are appended to a
			// single builder.
			__root = __stack.peek();
			// Text around child elements is collected too, so a parent's value is all of its mixed
			// text joined together.
			if ( __root.__currentString == null ) {
				__root.__currentString = getStringBuilder();
			}
			__root.__currentString.append(buf, offset, len);
		}
		
		/**
		 * Add whitespace to the StringBuilder attached to the current __root directory.
		 * The text is stored as read; it is not encoded here.
		 */
		@Override
		public void ignorableWhitespace(char[] buf, int offset, int len) throws SAXException {
			__root = __stack.peek();
			if ( __root.__currentString == null ) {
				__root.__currentString = getStringBuilder();
			}
			__root.__currentString.append(buf, offset, len);
		}
      }
    



		/**
		 * Return an iterator to step through all the sub-elements of the root Directory
		 * @return iterator over sub-dirs of the root Directory object
		 */
		public Iterator<Directory> iterator() {
			return new DirectoryIterator(this);
		}
		
		
	
		/**
		 * Simple iterator over all of the Directory elements within this Directory
		 *
		 */
		private static class DirectoryIterator implements Iterator<Directory> {

			int counter = 0;
			Directory __dir;

			public DirectoryIterator(Directory dir) {
				__dir = dir;
			}
			
			@Override
			public boolean hasNext() {
				// The size is read on every call, so removing through this iterator keeps the
				// traversal consistent.
				return counter < __dir.getSize();
			}

			@Override
			public Directory next() {
				if ( counter < __dir.getSize() ){
					return __dir.getDirectory(counter++);
				}
				// Returns null when exhausted instead of throwing NoSuchElementException.
				return null;
			}

			/**
			 * Remove the current item from the directory
			 */
			@Override
			public void remove() {
				// Removes the item returned by the last next() call, then steps the counter back
				// so the following element is not skipped.
				__dir.removeDirectory(--counter);
			}
			
		}

		/**
		 * Return this as an XML parsable string. 
		 * @return Return a string containing the XML
		 */
		public String toXml() {
			StringWriter sw = new StringWriter(1000);
			dumpXml(this, new PrintWriter(sw), -1, true);
			return sw.toString();
		}
	
		/**
		 * Dump the directory in XML form
		 * @param out	Where to dump the data
		 */
		public void dumpXml( PrintWriter out ) {
			dumpXml(this,out,0,false);
		}
		
		/**
		 * Dump the directory in XML form
		 * @param out	Where to dump the data
		 */
		public void dumpXml( OutputStream out ) {
			PrintWriter writer = new PrintWriter(out);
			dumpXml(this,writer,0,false);
			writer.flush();
		}

		/**
		 * This is a recursive function that walks the XML tree and outputs the XML
		 * It also indents the XML to make it more readable. The indent value will change
		 * as we descend into and ascend from the tree.
		 * @param dir		The	Xml sub-directory entry to output
		 * @param out		Where to write the data
		 * @param indent	The initial indent level is 0, and is incremented by 4 each time to approximate a tab; -1 writes everything without indents or line breaks
		 */
		public static void dumpXml( Directory dir, PrintWriter out, int indent ) {
			dumpXml(dir,out,indent,false);
		}

		
		/**
		 * This is a recursive function that walks the XML tree and outputs the XML
		 * It also indents the XML to make it more readable. The indent value will change
		 * as we descend into and ascend from the tree.
		 * @param dir		The	Xml sub-directory entry to output
		 * @param out		Where to write the data
		 * @param indent	The initial indent level is 0, and is incremented by 4 each time to approximate a tab; -1 writes everything without indents or line breaks
		 * @param encode	whether values and attributes are XML-escaped
		 */
		public static void dumpXml( Directory dir, PrintWriter out, int indent, boolean encode ) {
	        // indent the data if needed
	        for ( int j=0; j<indent; ++j ) {
	            // With indent -1 this loop does not run, so no padding is written.
	            out.write(" ");
	        }
			out.print("<"+dir.getName());
			// now the attributes
			if ( dir.hasAttributes() ) {
				Iterator<String> attributes = dir.getAttributes();
				while( attributes.hasNext() ) {
					String attributeName = attributes.next();
					String attributeValue = dir.getAttribute(attributeName);
					out.print(" ");
					if ( encode ) {
						// The encoded attribute text ends with a trailing space, so the output
						// reads like <a x="1" >.
						out.print(XmlUtil.xmlEncodeAttribute(attributeName,attributeValue));
					}
					else {
						out.print(attributeName);
						out.print("=\"");
						out.print(attributeValue);
						out.print("\"");
					}
				}
			}
			out.print(">");
			// then the sub-directories, if there are any
			if( dir.hasDirectories() ) {
				// A node with both children and a value writes the value after its children, just
				// before the closing tag.
				if ( indent != -1 ) {
					out.println();
				}
				Iterator<Directory> it = dir.iterator();
				while ( it.hasNext() ) {
					Directory subdir = it.next();
					// recurse to write this sub-directory
					if (indent != -1 ) {
						// Each level of nesting adds 4 spaces. For example the root is at 0, its
						// children at 4, their children at 8.
						dumpXml(subdir, out, indent+4, encode);
					}
					else {
						// In compact mode -1 is passed unchanged, so no line breaks appear
						// anywhere in the output.
						dumpXml(subdir, out, indent, encode);
					}
				}
			}
			if ( dir.getValue() != null ) {
				// output the data stored in this node, escaping special characters if requested.
				if ( encode ) {
					XmlUtil.xmlEncodeAndAppend(dir.getValue(),out);
				}
				else {
					out.print(dir.getValue());
				}
			}
			// post-pad the close as needed
			if ( dir.hasDirectories() ) {
				// The closing tag is indented only when the children were put on their own lines.
				if ( indent != -1 ) {
					for ( int j=0; j<indent; ++j ) {
						out.write(" ");
					}
				}
			} 
			out.print("</" + dir.getName() + ">");
        	if ( indent != -1 ) {
        		// end the line with a carriage return
        		out.println("");
        	}
		}

		
		

		/**
		 * Return a Directory object built from a JSON-string stored in a file.
		 * @param filename the file from which to read the JSON
		 * @param name the name to give to the JSON top-level file.
		 * @return a Directory from the file
		 * @throws Exception if there are problems reading the file.
		 */
		public static Directory getFromJsonFileName( String filename, String name ) throws Exception {
			// The FileReader is not closed here, and the file is read with the platform default
			// charset.
			JsonElement root = JsonParser.parseReader(new FileReader(filename));
            return getFromJson(root, name);
		}
		
		
		/**
		 * Return a Directory object built from a JSON-string.
		 * @param json the JSON in a string to translate to a Directory object
		 * @param name the name to give to the JSON top-level file.
		 * @return a Directory from the string
		 * @throws Exception if there are problems parsing the JSON.
		 */
		public static Directory getFromJsonString( String json, String name ) throws Exception {
			// An empty string parses to JsonNull and yields an empty Directory with the given
			// name.
			StringReader sr = null;
			Directory dir = null;
			try {
				sr = new StringReader(json);
				JsonElement root = JsonParser.parseReader(sr);
	            dir = getFromJson(root, name);
			} finally {
				if ( sr != null ) {
					sr.close();
				}
			}
            return dir;
		}
		
		
		/**
		 * Return a Directory object built from a JSON stream
		 * @param stream the input stream from which to read the JSON data
		 * @param name the name to give to the JSON top-level file.
		 * @return a Directory from the stream
		 * @throws Exception if there are problems reading the stream.
		 */
		public static Directory getFromJsonInputStream( InputStream stream, String name ) throws Exception {
			// The stream is decoded with the platform default charset and is left open.
			JsonElement root = JsonParser.parseReader(new InputStreamReader(stream));
            return getFromJson(root, name);
		}
		
		
		/**
		 * Return a Directory object built from a JSON reader.
		 * @param reader the Reader to use to read the JSON data
		 * @param name the name to give to the JSON top-level file.
		 * @return a Directory from the reader
		 * @throws Exception if there are problems reading the data.
		 */
		public static Directory getFromJsonReader( Reader reader, String name ) throws Exception {
			JsonElement root = JsonParser.parseReader(reader);
            return getFromJson(root, name);
		}
		
		
		/**
		 * Return a Directory object built from a JSON-string stored in the given file 
		 * @param filename the name of the file to read
		 * @return filled Directory. JSON does not really have a name, so "root" is used as the Directory element name.
		 * @throws Exception if there are problems with the file. (File does not exist or permissions are incorrect)
		 */
		public static Directory getFromJson( String filename ) throws Exception {
			JsonElement root = JsonParser.parseReader(new FileReader(filename));
            return getFromJson(root, "root");
		}
		
		
		/**
		 * Translate the JsonElement to  a Directory. (Also represents a SUB-Directory)
		 * @param root root JSON element
		 * @param name name of this directory
		 * @return directory filled with data
		 * @throws Exception if bad JSON data is detected.
		 */
		private static Directory getFromJson( JsonElement root, String name ) throws Exception {
			if ( root.isJsonArray() ) {
				return getFromJson ((JsonArray)root, name);
			}
			else if ( root.isJsonObject() ) {
				return getFromJson((JsonObject)root, name);
            } 
			else if ( root.isJsonNull() ) {
            	// A JSON null becomes a node with no value. This is different from an empty string
            	// value.
            	return new Directory(name);
            }
			else if ( root.isJsonPrimitive() ) {
				return getFromJson((JsonPrimitive)root,name);
			}
			// Unreachable for any Gson element type; a null return would fail when it is added as
			// a child.
			return null;
		}


		/**
		 * Translate a JsonPrimitive to a Directory object (and value) 
		 * @param root Primitive JSON element
		 * @param name name for this directory element
		 * @return Directory with filled data string
		 */
		private static Directory getFromJson(JsonPrimitive root, String name) {
			Directory dir = new Directory(name);
			// catches integers, doubles and strings. See the json lib for more details.
			dir.setValue(root.getAsString());
			return dir;
		}

		
		/**
		 * Translate the JsonArray to  a Directory. (Also represents a SUB-Directory)
		 * @param root	The Json array element to translate
		 * @param name	name of the directory at this level
		 * @return directory filled with data
		 * @throws Exception if bad JSON data is detected.
		 */
		private static Directory getFromJson(JsonArray root, String name) throws Exception {
			Directory dir = new Directory(name);
			for ( JsonElement elem : root ) {
				// Array entries become repeated children named after the array. For example
				// "tags":[1,2] gives tags with two tags_element children.
				dir.addDirectory(getFromJson(elem, name+"_element"));
			}
			return dir;
		}


		/**
		 * Translate the JsonObject to  a Directory. (Also represents a SUB-Directory)
		 * @param root the JsonObject to translate
		 * @param name the name of this element
		 * @return directory filled with data
		 * @throws Exception if bad JSON data is detected.
		 */
		private static Directory getFromJson(JsonObject root, String name) throws Exception {
			Directory dir = new Directory(name);
			for ( String label : root.keySet() ) {
				// JSON keys are used as element names unchanged, so keys that are not valid XML
				// names produce XML that cannot be parsed.
				dir.addDirectory(getFromJson(root.get(label), label));
			}
			return dir;
		}
		
		
		
}
