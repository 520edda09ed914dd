/**
 * The values GameCanvas compares its checkValue8..13 with before each routine; entries 8 to 13
 * must equal them for the routines to run.
 */
public class CheckTable {

    static int[] values = {0, 0, 0, 0, 0, 0, 0, 0, 62155, 50090, 21745, 4194, 41110, 58950};
}
