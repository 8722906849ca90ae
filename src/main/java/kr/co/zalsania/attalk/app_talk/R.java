package kr.co.zalsania.attalk.app_talk;

public final class R
{
  private R()
  {
  }
}
