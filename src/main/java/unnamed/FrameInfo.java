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
    public boolean checked;
    public boolean enabled;
    public int rank;

    public int getRank() {
        return rank;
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

    public boolean isEnabled(){
        return enabled;
    }


    public boolean isChecked(){return checked;}

    public int getNumber(){return number;}
}
