/*
 * Holds one folder entry as public id, high, name and order strings.
 */
package kr.co.zalsania.attalk.base.data;

import android.util.Log;

public class MyFolderPart {
    public String id;
    public String high;
    public String name;
    public String order;

    public MyFolderPart(String id, String high, String name, String order) {
        // Logs id, high and name under the MyFolderAdd tag on every construction; order is not
        // logged.
        Log.d("MyFolderAdd", "id : "+id+", high : "+high+", name : "+name);
        this.id = id;
        this.high = high;
        this.name = name;
        this.order = order;
    }

}
