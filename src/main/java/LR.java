import java.awt.Color;
import java.awt.Component;

// the program's colours
class LR
{

   /**
    * Gives every component black text on a white background; LeafDisplay applies it to its frame.
    */
   static void SetCompColors(Component c)
   {
      c.setBackground(Color.white);
      c.setForeground(Color.black);
   }

} // end of class LR
