package selritra.pailuanqi.jisuan.ui.activity;

/**
 * The period-knowledge page: the articles of the notice list.
 */
public class KnowledgeActivity extends NoticeActivity {
}
