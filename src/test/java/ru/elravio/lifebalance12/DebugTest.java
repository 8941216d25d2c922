package ru.elravio.lifebalance12;
import org.junit.Test;
import androidx.recyclerview.widget.RecyclerView;
public class DebugTest extends AppTest {
    @Test
    public void debug() {
        start();
        RecyclerView list = activity.getWheelList();
        System.out.println("DBG list h=" + list.getHeight() + " children=" + list.getChildCount());
        for (int i = 0; i < list.getChildCount(); i++) System.out.println("DBG child " + list.getChildAdapterPosition(list.getChildAt(i)) + " top=" + list.getChildAt(i).getTop() + " h=" + list.getChildAt(i).getHeight());
        buttons();
        System.out.println("DBG after buttons children=" + list.getChildCount());
        for (int i = 0; i < list.getChildCount(); i++) System.out.println("DBG child " + list.getChildAdapterPosition(list.getChildAt(i)) + " top=" + list.getChildAt(i).getTop() + " h=" + list.getChildAt(i).getHeight());
        click(buttons().button1);
        System.out.println("DBG after click children=" + list.getChildCount() + " frozen=" + list.isLayoutFrozen());
        for (int i = 0; i < list.getChildCount(); i++) System.out.println("DBG child " + list.getChildAdapterPosition(list.getChildAt(i)) + " top=" + list.getChildAt(i).getTop() + " h=" + list.getChildAt(i).getHeight());
    }
}
