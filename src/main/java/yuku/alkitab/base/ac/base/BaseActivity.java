/*
 * Empty AppCompatActivity base for the app's screens to extend.
 */
package yuku.alkitab.base.ac.base;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
}
