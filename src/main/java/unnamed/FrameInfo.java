package unnamed;

/**
 * One frame of a draft. The number comes from the persisted selection counter, and the remaining
 * fields are exposed through getters.
 */
public class FrameInfo
{
    public int number;
    public int index;
    public int position;
    public String path;
    /** The path is a plain file path (a Dropbox download or a draft's frame), read as file://. */
    public boolean localFile;
    /** The path is a web photo (Facebook or Instagram). */
    public boolean remote;
    public int frameId;

    public int getFrameId() {
        return frameId;
    }

    public int getPosition() {
        return position;
    }

    public String getPath(){
        return path;
    }
    public int getIndex(){
        return index;
    }

    public boolean isRemote(){
        return remote;
    }


    public boolean isLocalFile(){return localFile;}

    public int getNumber(){return number;}
}
