/*
 * Gives the screens one call per database action on fill-up and cost records. Each call builds a
 * new DBase on the stored Context, opens it, does one operation and closes it again. The two
 * add/update methods insert when the id is -1 and update that row otherwise. The two read methods
 * return a Cursor and leave their DBase open for it.
 */
package puzzle.easyfuellog;

import android.content.Context;
import android.database.Cursor;

public class DbManager  {

    private final Context mCtx;


    public DbManager(Context ctx){
        this.mCtx = ctx;
    }


    /**
     * Any id other than -1 counts as an existing row, so a caller creating a record must pass
     * exactly -1.
     */
    public void addUpdateCostItem(int mId, int mOdometer, float mTotalPrice, long mDate, String mNote){
        DBase mDBase = new DBase(mCtx);
        mDBase.open();
        if (mId != -1) {
            mDBase.updateCostRec(mId, mOdometer, mTotalPrice, mDate, mNote);
        } else{
            mDBase.addCostRec(mOdometer, mTotalPrice, mDate, mNote);
        }
        mDBase.close();
    }


    public void addUpdateFillUpItem(int mId, int mOdometer, float mAmount, float mTotalPrice, long mDate){
        DBase mDBase = new DBase(mCtx);
        mDBase.open();
        if (mId != -1) {
            mDBase.updateFillupRec(mId, mOdometer, mAmount, mTotalPrice, mDate);
        } else{
            mDBase.addFillupRec(mOdometer, mAmount, mTotalPrice, mDate);
        }
        mDBase.close();
    }

    public void deleteCost(long id){
        DBase mDBase = new DBase(mCtx);
        mDBase.open();
        mDBase.delCostRec(id);
        mDBase.close();

    }

    public Cursor getCostsData(Boolean direction){
        DBase mDBase = new DBase(mCtx);
        mDBase.open();
        return mDBase.getAllCostData(direction);
    }

    public void deleteFillUp(long id){
        DBase mDBase = new DBase(mCtx);
        mDBase.open();
        mDBase.delFillupRec(id);
        mDBase.close();

    }


    public Cursor getFillUpsData(Boolean direction){
        DBase mDBase = new DBase(mCtx);
        mDBase.open();
        return mDBase.getAllFillupData(direction);

    }



}
