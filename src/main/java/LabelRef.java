/*
 * Collects the code positions of instructions that refer to one label. Once the label's address is
 * known, it writes that address into the low 24 bits of each of those instructions.
 */
import java.util.Vector;

class LabelRef {
    private int[] list;     
    private int count;      
    
    public LabelRef()
    {
	list = new int[4];
    }

    public
    void addReference(int addr)
    {
	
	// Capacity doubles from 4 whenever the array is full; duplicate positions are kept and are
	// patched again with the same address.
	if (count == list.length) {
	    // grow
	    int list2[] = new int[count*2];
	    System.arraycopy(list, 0, list2, 0, count);
	    list = list2;
	}
	list[count++] = addr;
    }
    
    public
    void resolve(Vector code, int addr)
      throws SyntaxException
    {
	// Valid addresses are 0..16777215, and the check runs before any instruction is touched.
	if (addr < 0 || (1<<24)-1 < addr) {
	    // addresses are limited to 24 bits
	    throw new SyntaxException("expression too complex! (address overflow)");
	}
	for (int i = 0; i < count; i++) {
	    int instruction = ((Integer)code.elementAt(list[i])
	       ).intValue();
	    // erase and replace address bits
	    instruction &= ~((1<<24)-1);
	    instruction |= addr;
	    code.setElementAt(new Integer(instruction), list[i]);
	}
    }
}
