package kr.co.zalsania.atsmart.basic.data;

/**
 * A picture folder of the media store (its bucket name) and how many pictures it holds.
 */
public class FolderItem {

    public String name;
    public int count;

    public FolderItem(String name, int count) {
        this.name = name;
        this.count = count;
    }
}
