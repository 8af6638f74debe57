/*
 * Captures a finger-drawn signature as a PNG and hands its file path back to the caller. The
 * activity puts a ChuKy view into the pad layout and routes the three buttons through onClick.
 * ChuKy gathers every touch into one Path and sets daKy when a stroke begins. Luu checks daKy,
 * renders the view into a bitmap of its size, writes it to the app's external files folder and
 * finishes. Clearing resets both the path and daKy.
 */
package geso.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import geso.best.opv.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Signature pad started by CaptureSignatureActivity with the extra "khid". The finger draws the strokes; Lưu
 * saves the picture to a file and returns RESULT_OK with "status" = "done" and "urlhinh" = the file's path.
 * Hủy returns RESULT_CANCELED.
 */
public class CaptureSignature extends Activity implements View.OnClickListener
{
	private ChuKy chuKy;
	private String khId;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capturesignature);
		khId = getIntent().getStringExtra("khid");
		chuKy = new ChuKy(this);
		((LinearLayout) findViewById(R.id.pad)).addView(chuKy, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		findViewById(R.id.btnLuu).setOnClickListener(this);
		findViewById(R.id.btnXoa).setOnClickListener(this);
		findViewById(R.id.btnBack).setOnClickListener(this);
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.btnLuu:
			Luu();
			break;
		case R.id.btnXoa:
			chuKy.xoa();
			break;
		case R.id.btnBack:
			setResult(RESULT_CANCELED);
			finish();
			break;
		default:
			break;
		}
	}

	private void Luu()
	{
		// daKy is set on the first touch-down and cleared by xoa, so an untouched or just-cleared
		// pad is refused here.
		if (!chuKy.daKy)
		{
			Toast.makeText(this, "Vui lòng ký tên trước khi lưu!", Toast.LENGTH_SHORT).show();
			return;
		}
		try
		{
			Bitmap bitmap = Bitmap.createBitmap(chuKy.getWidth(), chuKy.getHeight(), Bitmap.Config.ARGB_8888);
			// View.draw paints the white background before onDraw's path, so the PNG has no
			// transparent areas.
			chuKy.draw(new Canvas(bitmap));
			// The name carries the customer id, so a second save for the same customer overwrites
			// the earlier file.
			File file = new File(getExternalFilesDir(null), "chuky_" + khId + ".png");
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();

			Intent data = new Intent();
			data.putExtra("status", "done");
			data.putExtra("urlhinh", file.getAbsolutePath());
			setResult(RESULT_OK, data);
			finish();
		}
		catch (Exception e)
		{
			// On failure no result is set and the activity stays open, so the user can try again.
			Toast.makeText(this, "Không lưu được chữ ký (" + e.getMessage() + ")", Toast.LENGTH_SHORT).show();
		}
	}

	/** The pad: the finger's strokes in black on white. */
	class ChuKy extends View
	{
		final Path path = new Path();
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		boolean daKy = false;

		ChuKy(Context context)
		{
			super(context);
			setBackgroundColor(Color.WHITE);
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(6);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeCap(Paint.Cap.ROUND);
		}

		@Override
		protected void onDraw(Canvas canvas)
		{
			canvas.drawPath(path, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event)
		{
			// Every other event (move, up, cancel) extends the current stroke with a straight
			// segment, so each stroke starts where its finger went down.
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				path.moveTo(event.getX(), event.getY());
				daKy = true;
			}
			else
				path.lineTo(event.getX(), event.getY());
			invalidate();
			// Returning true claims the gesture, so the moves that follow reach this view.
			return true;
		}

		void xoa()
		{
			path.reset();
			daKy = false;
			invalidate();
		}
	}
}
