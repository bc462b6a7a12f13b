/*
 * Holds a fixed in-memory catalogue of authors, their book titles and their websites, filled once
 * by the static initializer and read through static getters. Authors map to sorted title sets in a
 * TreeMap, so iteration runs by author name and then by title.
 */
package message.portlets;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Just a small data library for all books and authors
 */
public class Library {
	
	/**
	 * Keys are author names in natural string order and values are TreeSets of titles; getListing
	 * returns this map itself, so every caller shares it.
	 */
	protected static SortedMap listing = null;
	/**
	 * Keyed by the same author names as listing; a name must match exactly for getWebsite to find
	 * its entry.
	 */
	protected static Map authorWebsite = null;
	
	static {
		
		// init
		
		listing = new TreeMap();
		SortedSet books = null;
		
		// Each author gets a fresh TreeSet, because reusing one set would give every author the
		// same titles.
		books = new TreeSet();
		books.add("The Colour of Magic");
		books.add("Wyrd Sisters");
		books.add("Mort");
		books.add("Pyramids");
		listing.put("Terry Pratchett",books);

		books = new TreeSet();
		books.add("Falling Free");
		books.add("Barrayar");
		books.add("The Curse of Chalion");
		listing.put("Lois McMaster Bujold",books);

		books = new TreeSet();
		books.add("The End of Eternity");
		books.add("Foundation and Earth");
		books.add("I, Robot");
		books.add("Buy Jupiter");
		books.add("The Stars Like Dust");
		listing.put("Isaac Asimov",books);

		books = new TreeSet();
		books.add("Mostly Harmless");
		books.add("The Salmon of Doubt");
		listing.put("Douglas Adams",books);
		
		authorWebsite = new HashMap();
		authorWebsite.put("Terry Pratchett","http://www.lspace.org");
		authorWebsite.put("Lois McMaster Bujold","http://www.dendarii.com/");
		authorWebsite.put("Isaac Asimov","http://www.asimovonline.com/");
		authorWebsite.put("Douglas Adams","http://www.douglasadams.com/");
		
	}
	
	public static SortedMap getListing() {
		return listing;
	}
	
	public static SortedSet getBooks(String author) {
		if (listing.containsKey(author))
			return (SortedSet) listing.get(author);
		// An unknown author yields a new empty set rather than null, so callers can iterate the
		// result without a check.
		return new TreeSet();
	}
	
	public static String getWebsite(String author) throws UnsupportedEncodingException {
		if (authorWebsite.containsKey(author))
			return authorWebsite.get(author).toString();
		// Authors without an entry get a Google search URL with the name URL-encoded, so
		// callers always receive a non-null URL.
		return "http://www.google.co.uk/search?q="+URLEncoder.encode(author,"UTF-8");
	}

}
