/*
 * Mutable holder pairing an error code with a page count; the constructor sets both through the
 * setters.
 */
package app.core;

public class ErrorInfo{
	int errorCode;
	int pages;
	public ErrorInfo(int errorCode, int pages){
		setErrorCode(errorCode);
		setPages(pages);
	}
	public int getPages(){
		return pages;
	}
	public int getErrorCode() {
		return errorCode;
	}
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
	public void setPages(int pages) {
		this.pages = pages;
	}
}
