package sheets;

/**
 * Owner of a sheet whose display mode can be switched.
 */
public interface SheetHost {
    Sheet getSheet();

    interface Sheet {
        void setMode(int mode);
    }
}
