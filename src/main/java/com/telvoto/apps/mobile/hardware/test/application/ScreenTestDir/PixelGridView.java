/*
 * Draws a touch-coverage grid on white, fills each cell a finger drags across, and shows a
 * countdown below two lines of instructions. Setting the counts, or a size change, rebuilds the
 * cell sizes and the coverage array. Each move calls invalidate, which sends control back through
 * onDraw. onDraw starts the countdown once; when every cell is filled it cancels the timer, stores
 * status 1 for "Touch" and opens the success dialog. If the timer ends first, status 2 is stored
 * and the failure dialog opens. The Context must be an Activity, because both dialogs cast it to
 * finish or restart the screen.
 */
package com.telvoto.apps.mobile.hardware.test.application.ScreenTestDir;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telvoto.apps.mobile.hardware.test.application.DBHelper.DatabaseAccess;
import com.telvoto.apps.mobile.hardware.test.application.Global.Global;
import com.telvoto.apps.mobile.hardware.test.application.R;

public class PixelGridView extends View {
    private int numColumns, numRows;
    private int cellWidth, cellHeight;
    /**
     * Indexed [column][row]; a cell becomes true once a move lands in it. calculateDimensions
     * replaces the array, so any count or size change clears all progress.
     */
    private boolean [][] cellChecked;

    private Paint checkedPaint = new Paint();

    /**
     * Guards startCountDown so that only the first onDraw starts the timer.
     */
    boolean isFirstTime = false;
    boolean isCompleted = false;
    /**
     * onDraw runs again after every invalidate, so this flag keeps the completion branch from
     * running more than once.
     */
    boolean isOpen=false;

    Context context;
    CountDownTimer countDownTimer;
    /**
     * Whole seconds left, as text; it is empty until the first tick.
     */
    String countValue = "";
    public PixelGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        checkedPaint.setColor(getResources().getColor(R.color.colorPrimary));
this.context=context;
    }

    public PixelGridView(Context context) {

        this(context, null);
        this.context=context;
    }

    public void setNumColumns(int numColumns) {
        this.numColumns = numColumns;
        calculateDimensions();
    }

    public int getNumColumns() {
        return numColumns;
    }

    public void setNumRows(int numRows) {
        this.numRows = numRows;
        calculateDimensions();
    }

    public int getNumRows() {
        return numRows;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        calculateDimensions();
    }

    /**
     * Does nothing until both counts are at least 1, so setting only the columns leaves the grid
     * unbuilt. Before layout, getWidth is 0; onSizeChanged computes the sizes again later.
     */
    private void calculateDimensions() {
        if (numColumns < 1 || numRows < 1) {
            return;
        }

        // Integer division: a width of 1080 with 12 columns gives 90 px cells, while 1000 / 12 =
        // 83 leaves 4 px at the right edge outside every cell.
        cellWidth = getWidth() / numColumns;
        cellHeight = getHeight() / numRows;

        cellChecked = new boolean[numColumns][numRows];

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);

        // Until both counts are set, only the white background is drawn.
        if (numColumns == 0 || numRows == 0) {
            return;
        }

        TextPaint textPaint = new TextPaint();
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(46);
        textPaint.setTextAlign(Paint.Align.CENTER);

        // center vertically
        float yPos = (textPaint.descent() - textPaint.ascent()) / 2 - textPaint.descent();

        RectF rectF = new RectF(0, 0, getWidth(), getHeight());
        // The baseline sits at centerY + yPos. With ascent -40 and descent 10, yPos = 50 / 2 - 10
        // = 15. The second line is drawn 65 px lower, and the countdown 180 px lower.
        canvas.drawText("Test your screen by swiping your finger across ", rectF.centerX(), rectF.centerY() + yPos, textPaint);
        canvas.drawText("the entire screen", rectF.centerX(), rectF.centerY() + yPos + 65, textPaint);

        for (int i = 0; i < numColumns; i++) {
            for (int j = 0; j < numRows; j++) {
                if (cellChecked[i][j]) {
                    canvas.drawRect(
                            i * cellWidth, j * cellHeight,
                            (i + 1) * cellWidth, (j + 1) * cellHeight,
                            checkedPaint);

                    // isCompleted becomes true on the first draw in which every cell is filled.
                    if(areAllTrue()){

                        isCompleted=true;

                    }
                }
            }
        }

        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(90);
        textPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(countValue, rectF.centerX(), rectF.centerY() + yPos+180, textPaint);


        // The timer is cancelled before its onFinish can store the failure status. The success
        // status is then stored and the dialog opens, and isOpen stops a repeat.
        if(isCompleted&&!isOpen) {
            CancelCountDown();

            DatabaseAccess databaseAccess = DatabaseAccess.getInstance(context);
            databaseAccess.open();
            databaseAccess.updateTest(1,"Touch", Global.getCurrentDate());
            databaseAccess.close();

            onSuccess();
            isOpen=true;
        }

        // The countdown starts when the view is first drawn, not when it is constructed.
        if(!isFirstTime){
            startCountDown();
            isFirstTime=true;
        }




    }

    /**
     * Only ACTION_MOVE marks cells, so a tap without dragging fills nothing. The float coordinate
     * is divided by the cell size and truncated: x = 185 with 90 px cells gives column 2.
     * Returning true keeps the rest of the gesture coming to this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_MOVE) {
            int i = (int)(e.getX() / cellWidth);
            int j = (int)(e.getY() / cellHeight);
            // moves can land outside the grid near or past the edges
            if (i >= 0 && i < numColumns && j >= 0 && j < numRows && !cellChecked[i][j]) {
                cellChecked[i][j] = true;
            }
            // Redraws after every move, even when no cell changed, and this lets onDraw run its
            // completion check.
            invalidate();
        }
        return true;
    }



    public void onSuccess(){
        Dialog dialog= new Dialog(context);
        dialog.setContentView(R.layout.suucess);
        dialog.setCancelable(false);
        dialog.show();
        Button btnTryAgain= dialog.findViewById(R.id.btnTryAgain);
        Button nextTest= dialog.findViewById(R.id.nextTest);

        TextView successMsg= dialog.findViewById(R.id.successMsg);
        TextView nextTestText= dialog.findViewById(R.id.nextTestText);

        successMsg.setText("The touch passed the test");
        nextTestText.setText("the next test is: Multi Touch");
        btnTryAgain.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes this screen and starts it again with its own intent, which gives a
                // fresh grid and timer.
                CancelCountDown();
                ((Activity)context).finish();
                context.startActivity(((Activity)context).getIntent());
                dialog.dismiss();
            }
        });

        nextTest.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CancelCountDown();
                dialog.dismiss();
                Intent intent= new Intent(context,MultiTouchTest.class);
                context.startActivity(intent);
                ((Activity)context).finish();
            }
        });
    }

    /**
     * Same flow as onSuccess, but with the failed layout; it is reached from the timer's onFinish
     * after status 2 is stored.
     */
    public void onFailed(){
        Dialog dialog= new Dialog(context);
        dialog.setContentView(R.layout.failed);
        dialog.setCancelable(false);
        dialog.show();
        Button btnTryAgain= dialog.findViewById(R.id.btnTryAgain);
        Button nextTest= dialog.findViewById(R.id.nextTest);

        TextView successMsg= dialog.findViewById(R.id.successMsg);
        TextView nextTestText= dialog.findViewById(R.id.nextTestText);

        successMsg.setText("The touch failed the test");
        nextTestText.setText("the next test is: Multi Touch");
        btnTryAgain.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
              CancelCountDown();
                ((Activity)context).finish();
                context.startActivity(((Activity)context).getIntent());
                dialog.dismiss();
            }
        });

        nextTest.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CancelCountDown();


                dialog.dismiss();
                Intent intent= new Intent(context,MultiTouchTest.class);
                context.startActivity(intent);
                ((Activity)context).finish();
            }
        });
    }


    /**
     * Stops at the first unfilled cell.
     */
    public boolean areAllTrue() {
        for (int i = 0; i < numColumns; i++) {
            for (int j = 0;j<numRows;j++) {

                if(!cellChecked[i][j]) {
                    return false;

                }
            }
        }
        return true;
    }
    public void startCountDown(){
        // Runs for 31000 ms with 1000 ms ticks. Each tick stores the whole seconds left (30999 ms
        // shows "30") and redraws. onFinish stores status 2 for "Touch" and opens the failure
        // dialog.
        countDownTimer =  new CountDownTimer(31000, 1000) {

            public void onTick(long millisUntilFinished) {
                countValue=""+(millisUntilFinished / 1000);
                invalidate();
                Log.d("ShowTimer",""+(millisUntilFinished / 1000));
            }
            public void onFinish() {

                DatabaseAccess databaseAccess = DatabaseAccess.getInstance(context);
                databaseAccess.open();
                databaseAccess.updateTest(2,"Touch", Global.getCurrentDate());
                databaseAccess.close();
                onFailed();
                
                
            }
        }.start();
    }

    /**
     * Expects startCountDown to have created the timer, which happens on the first onDraw.
     */
    public void CancelCountDown(){
            countDownTimer.cancel();
    }

    public boolean onComplete(){

        return isCompleted;
    }
}
