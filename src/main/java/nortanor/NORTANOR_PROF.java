package nortanor;

import freelance.cApplet;

public class NORTANOR_PROF extends NORTANOR
{

  static
  {
    // Static block so the flag is set before NORTANOR.main starts the application.
    cApplet.profileNotNull = true;
  }

  public static void main(String[] args)
  {
	NORTANOR.main(args);
  }

}
