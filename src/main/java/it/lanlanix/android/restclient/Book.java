/*
 * Book holds one catalogue entry as public fields with empty or zero defaults and flattens it into
 * an Android Parcel; writeToParcel, the Parcel constructor and readFromParcel must all use the
 * same field order.
 */
package it.lanlanix.android.restclient;

import android.os.Parcel;
import android.os.Parcelable;

public class Book implements Parcelable {

	/**
	 * CREATOR is the static field Android looks up to rebuild a Book from a Parcel; it delegates
	 * to the Parcel constructor.
	 */
	public static final Parcelable.Creator<Book> CREATOR = new Parcelable.Creator<Book>() {

		public Book createFromParcel(Parcel in) {
			return new Book(in);
		}

		public Book[] newArray(int size) {
			return new Book[size];
		}
	};

	public Integer id = 0;
	public String title = "";
	public String isbn = "";
	public Integer pages =0;
	public Double price  = 0.0;
	public String currency = "";
	public String description = "";
	public String iconUrl= "";
	public String webUrl= "";
	public String author= "";
	
	public Book() {

	}

	public Book(Parcel src) {
		id = src.readInt();
		title = src.readString();
		isbn = src.readString();
		pages = src.readInt();
		price = src.readDouble();
		currency=src.readString();
		description=src.readString();
		iconUrl=src.readString();
		webUrl=src.readString(); 
		author=src.readString();  

	}

	@Override
	public int describeContents() {
		return 0;
	 }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order is id, title, isbn, pages, price, currency, description, iconUrl, webUrl,
		// author, and adding a field means changing all three methods in step; a null id, pages or
		// price throws NullPointerException when unboxed.
		dest.writeInt(id);
		dest.writeString(title);
		dest.writeString(isbn);
		dest.writeInt(pages);
		dest.writeDouble(price);
		dest.writeString(currency);
		dest.writeString(description);
		dest.writeString(iconUrl);
		dest.writeString(webUrl);
		dest.writeString(author);  
	} 

	public void readFromParcel(Parcel src) {
		id = src.readInt();
		title = src.readString();
		isbn = src.readString();
		pages = src.readInt();
		price = src.readDouble();
		currency=src.readString();
		description=src.readString();
		iconUrl=src.readString();
		webUrl=src.readString(); 
		author=src.readString();
				 
	}

}
