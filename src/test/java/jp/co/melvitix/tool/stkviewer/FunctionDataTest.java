package jp.co.melvitix.tool.stkviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules that place a function under its pragma and colour its icon. */
public class FunctionDataTest {

    String title(int pragma) {
        FunctionData f = new FunctionData();
        f.pragma = pragma;
        return f.getPragmaTitle();
    }

    @Test
    public void pragmaTitleIsTheHighestBitFrom16() {
        assertEquals(FunctionData.NORMAL, title(0));
        // Bits below 16 don't change the title.
        assertEquals(FunctionData.NORMAL, title(1 << 3));
        assertEquals(FunctionData.INLINE, title(1 << 16));
        // Bits 16 and 17 together give INTERRUPT: the highest set bit decides.
        assertEquals(FunctionData.INTERRUPT, title(1 << 17 | 1 << 16));
        assertEquals(FunctionData.HANDLER, title(1 << 20));
        assertEquals(FunctionData.HANDLER, title(1 << 21));
        assertEquals(FunctionData.TASK, title(1 << 22));
        assertEquals(FunctionData.MRCALL, title(1 << 24));
    }

    @Test
    public void pendingUntilSizeGivenOrTargetsPicked() {
        FunctionData normal = new FunctionData("f", "_f", "f.c", 0);
        normal.setFunctionType(FunctionData.TYPE_OF_FUNCTION_NORMAL);
        assertFalse(normal.isPending());

        FunctionData unknown = new FunctionData("u", "_u", "u.c", 0);
        unknown.setFunctionType(FunctionData.TYPE_OF_FUNCTION_UNKNOWN);
        assertTrue(unknown.isPending());
        unknown.specifyStackSize(6);
        assertTrue(unknown.isModified());
        // A size of 0 counts as none given.
        unknown.specifyStackSize(0);
        assertFalse(unknown.isModified());

        FunctionData indirect = new FunctionData("i", "_i", "i.c", 20);
        indirect.setFunctionType(FunctionData.TYPE_OF_FUNCTION_INDIRECT);
        indirect.setRelatedFunctions(normal);
        assertTrue(indirect.isModified());
        assertEquals(normal, indirect.getRelatedFunctions("f", "_f", "f.c", 0));
        indirect.clearRelatedFunctions();
        assertFalse(indirect.isModified());
        // Once cleared, the target list reads as null rather than empty.
        assertEquals(null, indirect.getAllRelatedFunctions());
    }
}
