/*
 * Builds a tree describing a file or directory on disk. Each node holds a server URL, a path
 * relative to a root, its total byte size and the count of regular files beneath it. The File
 * constructor walks directories recursively and numbers regular files in depth-first order. toJson
 * and fromJson convert the tree to and from org.json objects using matching keys.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileNode {
    public String url;
    public String relatePath;
    public boolean isDir;
    public List<FileNode> subfiles;
    public long size = 0;
    public int fileNum;
    public long offset = -1;
    /**
     * Directories hold -1 here; regular files hold their position in the depth-first numbering.
     */
    public int index;//对应的文件的下标

    /**
     * Empty node used by fromJson, which fills every field itself.
     */
    public FileNode() {

    }
    //（当前文件，到当前文件的父父目录这间的相对路径，server，文件index）
    public FileNode(File file, String preString,String server,int idx) {
        // A null or missing file yields a node with null paths, zero size and fileNum 0. The
        // parent still adds this node, but it adds nothing to the parent's totals.
        if (file == null || !file.exists())
            return;
        relatePath = preString + file.getName();
        url = server + relatePath;
        if (file.isDirectory()) {
            isDir = true;
            index = -1;
            subfiles = new ArrayList<>();
            // Children take this directory's path plus a slash as their prefix, so preString "a/"
            // and directory "b" give "a/b/".
            String str = preString + file.getName() + "/";
            size = 0;
            fileNum=0;
            // listFiles returns null on an I/O error, which is treated here as an empty directory.
            File[] children = file.listFiles();
            for (File f : children != null ? children : new File[0]) {
                FileNode fn = new FileNode(f, str,server,idx);
                subfiles.add(fn);
                size += fn.size;
                fileNum+=fn.fileNum;
                // Advancing the local idx by each child's file count keeps indexes consecutive. If
                // the first child subtree holds 3 files at idx..idx+2, the next sibling starts at
                // idx+3.
                idx+=fn.fileNum;
            }
        } else {
            // A regular file takes the current index and counts as exactly one file.
            index=idx;
            isDir = false;
            subfiles = null;
            size = file.length();
            fileNum=1;
        }
    }

    /**
     * Rebuilds a node and, for directories, its children recursively. A key missing from or
     * mistyped in this object makes the method return null.
     */
    public static FileNode fromJson(JSONObject obj) {
        FileNode fileNode = new FileNode();
        try {
            fileNode.url=obj.getString("url");
            fileNode.relatePath=obj.getString("relatePath");
            fileNode.isDir=obj.getBoolean("isDir");
            fileNode.size=obj.getLong("size");
            // The key is lowercase "filenum", matching what toJson writes.
            fileNode.fileNum=obj.getInt("filenum");
            fileNode.index=obj.getInt("index");
            if (fileNode.isDir){
                fileNode.subfiles=new ArrayList<>();
                JSONArray subNodes=obj.getJSONArray("subfiles");
                for (int i=0;i<subNodes.length();i++){
                    FileNode node=fromJson(subNodes.getJSONObject(i));
                    fileNode.subfiles.add(node);
                }
            }
        }catch (JSONException exception) {
            exception.printStackTrace();
            fileNode=null;
        }
        return fileNode;
    }

    /**
     * Writes the same keys fromJson reads. A directory's children nest under "subfiles" in list
     * order, so order and indexes survive a round trip.
     */
    public JSONObject toJson(){
        JSONObject obj=new JSONObject();
        try {
            obj.put("url",url);
            obj.put("isDir",isDir);
            obj.put("relatePath",relatePath);
            obj.put("size",size);
            obj.put("filenum",fileNum);
            obj.put("index",index);

            if (isDir){
                JSONArray subFiles=new JSONArray();
                for (FileNode node:subfiles){
                    subFiles.put(node.toJson());
                }
                obj.put("subfiles",subFiles);
            }

        }catch (JSONException e){
            e.printStackTrace();
            obj=null;
        }
        return obj;
    }
}
