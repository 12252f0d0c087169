package com.taldavo;

abstract public class AppCompatNavProgressActivity extends AppCompatProgressActivity implements AppBottomNavigationListener.BottomNavigationActivity {

}
